/*
 * Lists the discussion threads of one forum category, fetched from the server, and opens a thread
 * or the new-discussion screen on demand. onCreate reads the category id, thread count and title
 * from the launching intent and binds an ArrayAdapter to the discussionNames list. Unless the
 * count is "0", it then starts the GetDiscussions task. That task shows a loading dialog and calls
 * getDiscussionTopics on a background thread. Back on the UI thread, it copies the parsed
 * discussions into discussions and discussionNames and refreshes the adapter. onResume reruns the
 * task when the static isNeedUpdate flag is set.
 */
package com.prirero.mj.protocolpedia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.domain.Discussion;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussionListActivity  extends ListActivity{

	private static final int REQUEST_ADD_NEW = 1;
	private static int[] TO = { R.id.discussion_subject };
	private static String[] FROM = { "ThreadId", // this is not used, hence just dummy value
																				
		"Subject" };
	ListView discussionListView;
	TextView empty;
	String catId;
	/**
	 * Being static, it is shared by every instance of this activity. onCreate resets it so a new
	 * screen relies only on its own initial fetch, and onResume fetches and clears it when it is
	 * true.
	 */
	public static boolean isNeedUpdate = false; //for handling updated data from server
	DataBaseHelper myDb;
	private List<Discussion> discussions;// Store all discussions
	LoadingDialog mLoadingProgress;
	private List<String> discussionNames;
	private List<Discussion> loadedDiscussions;// filled off the UI thread, swapped in by onPostExecute
	ArrayAdapter<String> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("DLA", "cursor is here");
		setContentView(R.layout.discussion_list_view);
		isNeedUpdate = false; //for handling updated data from server
		catId = getIntent().getStringExtra("CategoryId");
		String count = getIntent().getStringExtra("count");
		setTitle(getIntent().getStringExtra("title"));
		findViews();		
		setListAdapters();
		
		// The count extra must be present, since equals is called on it. A count of "0" skips the
		// network call and shows the empty text straight away.
		if(count.equals("0")){
			empty.setText("No discussions in this forum");
		}else{
			new GetDiscussions().execute();
		}
		}
	@Override
	protected void onResume() {
		super.onResume();
		//for handling updated data from server
		if (isNeedUpdate) {
			new GetDiscussions().execute();
			isNeedUpdate = false;
		}
	}
	private void setListAdapters() {
			// The adapter holds the same discussionNames list that onPostExecute refills, so
			// notifyDataSetChanged is enough to show new data without rebuilding the adapter.
			adapter = new ArrayAdapter<String>(this, R.layout.discussion_list_element,
					discussionNames);
			setListAdapter(adapter);
		
	}

	private void findViews() {
		discussionNames = new ArrayList<>();
		discussions = new ArrayList<>();
		discussionListView = (ListView) this.findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
	}
	
/**
 * Runs on the background thread. Posts the category id to the discussions endpoint and expects
 * JSON shaped as {"result":[{"Response":..., "Discussions":[{"Subject":...,"ThreadId":...}]}]}.
 * Returns "Disconnect" for an empty body and "Fail" for any exception, such as a missing key or a
 * wrong type. Otherwise it returns the server's Response string, and discussions are read only
 * when it is "Success".
 */
private String getDiscussionTopics() {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("CategoryId", String
				.valueOf(catId)));
		// A fresh list is filled here and swapped in by onPostExecute, so a failed reload leaves the
		// screen empty rather than stale.
		loadedDiscussions = new ArrayList<>();
		
		
		String strResponse = "";
		try {
			String content = new HttpWorkClass(
					Global.GET_DISCUSSIONS, httpParams)
					.callHttpPost();
			if (content.equals("")) {
				return "Disconnect";
			}
			// Retrieve JSON and read data from it
			JSONObject object = new JSONObject(content);
			JSONArray resultArray = (JSONArray) object.get("result");
			JSONObject resultObject = (JSONObject) resultArray.get(0);
			strResponse = resultObject.get("Response").toString();
			if (strResponse.equals("Success")) {

				JSONArray jsonArray = (JSONArray) resultObject.get("Discussions");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.get(i);
					// A discussion missing Subject or ThreadId is skipped on its own without
					// ending the loop.
					try {
						Discussion discussion=new Discussion();
						discussion.setSubject(obj.get("Subject").toString());
						discussion.setThreadId(obj.get("ThreadId").toString());
						loadedDiscussions.add(discussion);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			return "Fail";
		}
		return strResponse;
	}
	 @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		 if(position!=-1){
			 Log.d("DLA", "id in DiscussionListActivity is = "+ id);
			 Intent intent=new Intent(this,DiscussionThread.class);
			 String threadId=discussions.get(position).getThreadId();
			 // The category id is passed on as an int, so catId must hold a number here or
			 // parseInt throws.
			 intent.putExtra("CategoryId", Integer.parseInt(catId));
			 intent.putExtra("ThreadId", threadId);
			 intent.putExtra("subject", discussions.get(position).getSubject());
			 startActivity(intent);
		 }
		super.onListItemClick(l, v, position, id);
	}

	public void onClick(View v) {
        // A non-null session id is taken as being logged in; otherwise the login screen opens
        // instead of the new-discussion form.
        if(RemoteServiceImpl.getInstance().getSessionId() != null){
		Intent intent = new Intent(this, NewDiscussion.class);
		intent.putExtra("CategoryId", catId);
		startActivity(intent);
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
	}
	private class GetDiscussions extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(DiscussionListActivity.this);
			mLoadingProgress.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			return getDiscussionTopics();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// Both lists are refilled together on the UI thread, so a list position indexes the same
			// discussion in each. onListItemClick depends on this.
			discussions.clear();
			discussionNames.clear();
			for (Discussion discussion : loadedDiscussions) {
				discussions.add(discussion);
				discussionNames.add(discussion.getSubject());
			}
			// Toasts appear only for the two failure codes. Any other non-success Response from
			// the server shows no message, only the empty text if nothing was loaded.
			if (result.equals("Success")) {
			
			} else if (result.equals("Disconnect")) {
				Toast.makeText(DiscussionListActivity.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(DiscussionListActivity.this, "Failed to get discussions",
						Toast.LENGTH_SHORT).show();
			}
			if(discussionNames.size()==0){
				empty.setText("No discussions in this forum");
			}
			adapter.notifyDataSetChanged();
		}

	}
	/* Google Analytics */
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
}
