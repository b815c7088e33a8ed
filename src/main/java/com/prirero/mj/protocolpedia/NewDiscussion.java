/*
 * Lets a user post a new forum topic in the category whose id arrives in the launching intent's
 * CategoryId extra. The submit handler checks that title and message are non-empty, then runs an
 * AsyncTask that shows a loading dialog, posts the fields to the add-topic endpoint off the main
 * thread and reads a status string from the JSON reply. On Success it flags three list activities
 * for refresh and closes; on Disconnect or Fail it shows a toast.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewDiscussion extends Activity 
{
	String catId;
	EditText discussionTitle;
	EditText discussionMessage;
	LoadingDialog mLoadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_discussion);
		// Read once here and sent later, unchanged, as the CategoryId POST parameter.
		catId = getIntent().getStringExtra("CategoryId");
		findViews();
	}
	
	private void findViews() 
	{
		discussionTitle = (EditText) findViewById(R.id.new_discussion_title);       
		discussionMessage = (EditText) findViewById(R.id.new_discussion_message);
	}
	
    public void cancel(View v)
    {
    	Log.d("cancel", "Cancel button clicked");
		finish();
    }

    public void reset(View v)
    {
    	Log.d("reset", "Reset button clicked");
		// Clears both fields but leaves the activity open; cancel, by contrast, finishes without
		// sending anything.
		discussionTitle.setText("");
		discussionMessage.setText("");		
    }
    
    public void submit(View v)
    {
    	Log.d("submit", "Submit button clicked");

    	String messageText = discussionMessage.getText().toString();
    	String subject = discussionTitle.getText().toString();
    	
    	// Title is checked before message, so when both are empty only the title prompt appears.
    	if(subject != null && !subject.equals(""))
    	{
    		if(messageText != null && !messageText.equals(""))
    		{
    			new AddNewDiscussion().execute();
    		}
    		else
    		{
				Toast.makeText(NewDiscussion.this, "Please input message", Toast.LENGTH_SHORT).show();
    		}
    	}
    	else
    	{
			Toast.makeText(NewDiscussion.this, "Please input title", Toast.LENGTH_SHORT).show();
    	}
    }
    
    public String AddNewTopics()
	{
		// Returns one of the status strings that onPostExecute handles: Disconnect for an empty
		// reply, Fail for any exception, and otherwise whatever text the server put under
		// Response.
		String strResponse = "Fail";

		ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("CategoryId", catId));
		httpParams.add(new BasicNameValuePair("Subject", discussionTitle.getText().toString()));
		httpParams.add(new BasicNameValuePair("Message", discussionMessage.getText().toString()));
		// The user name comes from the RemoteServiceImpl singleton, and ParentId is sent as 0 for
		// every topic posted from this screen.
		httpParams.add(new BasicNameValuePair("UserName", RemoteServiceImpl.getInstance().getUser_name()));
		httpParams.add(new BasicNameValuePair("ParentId", "0"));
		try 
		{
			HttpWorkClass work = new HttpWorkClass(
					Global.ADD_NEW_TOPIC,
					httpParams);
			
			// Blocking network call; it is reached from doInBackground, so the wait happens on the
			// task's worker thread rather than the main thread.
			String response = work.callHttpPost();
			if (response.equals("")) 
			{
				strResponse = "Disconnect";
			} 
			else 
			{	
				// Expects a body shaped like {"result":[{"Response":...}]}; a missing key, an
				// empty array or a non-JSON body throws and is reported as Fail.
				JSONObject json = new JSONObject(response);
				JSONArray jResult = (JSONArray) json.get("result");

				JSONObject responseObject = (JSONObject) jResult.get(0);
				strResponse = responseObject.get("Response").toString();
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			strResponse = "Fail";
		}
		return strResponse;
	}
    
	private class AddNewDiscussion extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Created on the main thread before the background work starts, and kept in the
			// activity field so onPostExecute can dismiss it.
			mLoadingProgress = new LoadingDialog(NewDiscussion.this);
			mLoadingProgress.show();
		}
		
		@Override
		protected String doInBackground(Void... arg0) 
		{
			return AddNewTopics();
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Setting the field to null after dismissing stops a later run from dismissing the
			// same dialog again.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) 
			{
							mLoadingProgress.dismiss();
							mLoadingProgress = null;
			}
						
			// Any other Response text matches none of these branches, so the dialog closes with no
			// message and the screen stays open.
			if (result.equals("Success")) 
			{
				// Static flags that the forum and discussion list activities read so they can
				// reload and include the new topic.
				DiscussionListActivity.isNeedUpdate = true;
				ForumListActivity.isNeedUpdate = true;
				ForumsActivity.isNeedUpdate = true;
				finish();
			} 
			else if (result.equals("Disconnect")) 
			{
				Toast.makeText(
								NewDiscussion.this,
								"Connection Error! Please check your network.",
								Toast.LENGTH_SHORT).show();
			}
			else if(result.equals("Fail"))
			{
							Toast.makeText(NewDiscussion.this,"Failed to add new topics", Toast.LENGTH_SHORT).show();
			}
		}
	}
    
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Paired with onStop so analytics records the span while this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
