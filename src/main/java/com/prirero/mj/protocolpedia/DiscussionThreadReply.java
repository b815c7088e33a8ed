/*
 * Lets a logged-in user post a reply to the thread whose id, subject and category id arrive in the
 * intent. The subject field starts as "Re:" plus the topic and the message field starts empty.
 * submit refuses an empty message and otherwise runs AddNewThreadTask, which posts the fields and
 * the user name on a background thread and reads the Response value from the JSON. On Success it
 * sets the isNeedUpdate flags of four list activities, including DiscussionThread, so each reloads
 * when next resumed, then closes; on Disconnect or Fail it shows a toast and stays open.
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

/**
 * Lets the user post a reply to a discussion thread.
 */
public class DiscussionThreadReply extends Activity {


	EditText title;
	EditText message;
	String topic;
	String threadId;
	int catId;

	LoadingDialog mLoadingProgress;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.discussion_thread_reply);
		topic = getIntent().getStringExtra("topic");
		setTitle(topic);
		threadId = getIntent().getStringExtra("threadId");
		// Defaults to 0 when the caller sends no CategoryId; the value is posted as it is.
		catId = getIntent().getIntExtra("CategoryId", 0);
		findViews();
		// Must follow findViews, since it writes into the EditText fields found there.
		setDefaultTitles();
	}

	/**
	 * set the default title as the topic, and empty message
	 */
	private void setDefaultTitles() {
		title.setText("Re:" + topic);
		message.setText("");

	}

	/**
	 * links to the xml elements
	 */
	private void findViews() {
		title = (EditText) findViewById(R.id.discussion_thread_response_title);
		message = (EditText) findViewById(R.id.discussion_thread_response_message);

	}

	/**
	 * when u click the cancel button it just takes you out of this pagelet
	 */
	public void cancel(View v) {
		Log.d("cancel", "Cancel button clicked");
		finish();
	}

	/**
	 * once u click the submit button the reply is posted to the server, unless
	 * the message is empty
	 */
	public void submit(View v) {
		Log.d("submit", "Submit button clicked");
		String messageText = message.getText().toString();
		// Only the message is checked; the subject is sent as typed, even if the user cleared it.
		if(messageText == null || messageText.equals("")){
			Toast.makeText(this, "Please input reply", Toast.LENGTH_SHORT).show();
		}else
			new AddNewThreadTask().execute();
	}

	/**
	 * Called from doInBackground; returns Success, Disconnect, Fail, or whatever other Response
	 * the server sends, and onPostExecute acts only on the first three.
	 */
	public String AddNewThread() {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("CategoryId", "" + catId));
		httpParams.add(new BasicNameValuePair("ThreadId", threadId));
		httpParams.add(new BasicNameValuePair("Subject", title.getText().toString()));
		httpParams.add(new BasicNameValuePair("Message", message.getText().toString()));
		httpParams.add(new BasicNameValuePair("UserName", RemoteServiceImpl.getInstance().getUser_name()));
		// Starts as Fail so that any exception, such as a missing result key, a null body or
		// malformed JSON, returns Fail.
		String response = "Fail";
		try {
			HttpWorkClass work = new HttpWorkClass(
					Global.ADD_NEW_THREAD,
					httpParams);
			String returns = work.callHttpPost();
			// An empty body means the server could not be reached.
			if (returns.equals(""))
				response = "Disconnect";
			else {
				JSONObject mainObject = new JSONObject(returns);
				JSONArray jsonArray = (JSONArray) mainObject.get("result");
				JSONObject temp = (JSONObject) jsonArray.get(0);
				response = temp.get("Response").toString();
			}
		} catch (Exception e1) {
			return response;
		}
		return response;
	}

	/**
	 *  reset information
	 * 
	 */
	public void reset(View v) {
		// Restores both fields to their opening values, discarding whatever the user typed.
		setDefaultTitles();
		Log.d("reset", "Reset button clicked");
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private class AddNewThreadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// start waiting dialog
			mLoadingProgress = new LoadingDialog(DiscussionThreadReply.this);
			mLoadingProgress.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			return AddNewThread();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Done..close the progress dialog and refresh the UI
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}

			if (result.equals("Success")) {
				
				// Each flag makes that screen refetch in its onResume; DiscussionThread reloads as
				// soon as this activity finishes and it comes back to the front.
				DiscussionListActivity.isNeedUpdate = true;
				ForumListActivity.isNeedUpdate = true;
				ForumsActivity.isNeedUpdate = true;
				DiscussionThread.isNeedUpdate = true;
				finish();
			} else if (result.equals("Disconnect")) {
				Toast.makeText(DiscussionThreadReply.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(DiscussionThreadReply.this,
						"Failed to add new topics", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
