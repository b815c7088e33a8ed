/*
 * Shows the posts of one discussion thread in a list and opens a reply screen for it. onCreate
 * reads the thread id, subject and category id from the intent, binds an adapter to an empty list,
 * and starts a GetDiscussionElements task. The task posts the thread id to the server on a
 * background thread, parses the JSON into loadedElements, then copies that list into the adapter's
 * list on the UI thread. The static isNeedUpdate flag lets another screen ask for a reload, which
 * onResume performs once. The lock state parsed from the response decides whether a click opens
 * the reply screen.
 */
package com.prirero.mj.protocolpedia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.adapters.DiscussionThreadAdapter;
import com.prirero.mj.protocolpedia.domain.DiscussionElement;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// displays the items in a discussion thread
public class DiscussionThread extends ListActivity {

	private static String[] FROM = { "Subject",
			"SubmittedBy",
			"SubmittedDate",
			"NumberOfHits",
			"MessageText"
	};

	TextView empty;
	String topic;// to be displayed as title
	String threadId;
	ListView threadListView;
	List<DiscussionElement> discussionElements;
	List<DiscussionElement> loadedElements;// filled off the UI thread, swapped in by onPostExecute
	DataBaseHelper myDb;// database
	DiscussionThreadAdapter adapter;
	/**
	 * Set during each fetch from the Lock value of every parsed element, so it ends up holding the
	 * value of the last element parsed; onClick reads it.
	 */
	private boolean isLock = false;
	int catId;
	/**
	 * Static so another activity can set it without a reference to this screen; cleared in
	 * onCreate and after each reload in onResume.
	 */
	public static boolean isNeedUpdate = false;

	LoadingDialog mLoadingProgress;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_thread);
		// getting the information from the bundle.
		threadId = getIntent().getStringExtra("ThreadId");
		topic = getIntent().getStringExtra("subject");
		setTitle(topic);
		catId = getIntent().getIntExtra("CategoryId", 0);
		findViews();
		setListAdapters();
		// Cleared before the first fetch so a flag left over from earlier doesn't cause a second
		// load when onResume runs right after onCreate.
		isNeedUpdate = false;
		new GetDiscussionElements().execute();
	}

	/**
	 * OnResume, refresh
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(isNeedUpdate){
			new GetDiscussionElements().execute();
			isNeedUpdate = false;
		}
	}

	/**
	 * link the xml file elements
	 */
	private void findViews() {
		threadListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		discussionElements = new ArrayList<DiscussionElement>();
	}

	/**
	 * set adapter for list
	 */
	private void setListAdapters() {
		adapter = new DiscussionThreadAdapter(this,
				R.layout.discussion_thread_element, discussionElements, null,
				null);
		setListAdapter(adapter);
	}

	/**
	 * fetches the elements of the thread from the server and returns the
	 * response status
	 */
	private String getDiscussionThreadElements() {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("ThreadId", String.valueOf(threadId)));

		// A fresh list on every call, so a failed fetch leaves it empty or only partly filled, and
		// onPostExecute then shows exactly that.
		loadedElements = new ArrayList<DiscussionElement>();
		String response;
		try {
			HttpWorkClass work = new HttpWorkClass(
					Global.GET_DISCUSSION_ELEMENTS,
					httpParams);
			String returns = work.callHttpPost();
			Log.d("DiscussionThread", returns);
			// An empty body is treated as no connection; a null body would throw here and come
			// back as Fail.
			if (returns.equals(""))
				return "Disconnect";
			JSONObject mainObject = new JSONObject(returns);

			// Expects an object whose "result" array holds one object with "Response" and
			// "DiscussionElements"; a missing key or an empty array throws and yields Fail.
			JSONArray jsonArray = (JSONArray) mainObject.get("result");
			JSONObject obj = (JSONObject) jsonArray.get(0);
			response = obj.get("Response").toString();
			if (response.equals("Success")) {
				JSONArray discussionArray = (JSONArray) obj
						.get("DiscussionElements");
				for (int i = 0; i < discussionArray.length(); i++) {
					JSONObject temp = (JSONObject) discussionArray.get(i);
					// Each element is parsed on its own, so one with a missing field is skipped:
					// with three elements of which one lacks Subject, two are shown.
					try {
						DiscussionElement discussion = new DiscussionElement();
						discussion.setMessage(temp.get("Message").toString());
						discussion.setNumberOfHits(temp.get("NumberOfHits")
								.toString());
						discussion.setSubject(temp.get("Subject").toString());
						discussion.setSubmittedBy(temp.get("SubmittedBy")
								.toString());
						discussion.setSubmittedDate(temp.get("SubmittedDate")
								.toString());
						isLock = Boolean.valueOf(temp.get("Lock").toString());
						loadedElements.add(discussion);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e1) {
			return "Fail";
		}

		// Any Response value other than Success is passed through unchanged; onPostExecute shows
		// no toast for such values.
		return response;
	}

	/**
	 * when this button is clicked, we should get a new page in which u gave a
	 * subject, u gave a message and then u press submit
	 */
	public void onClick(View v) {
		// A null session id sends the user to the login screen instead of the reply screen.
		if (RemoteServiceImpl.getInstance().getSessionId() != null) {
			if (!isLock) {
				Log.d("topic", "Re:" + topic);
				Intent intent = new Intent(DiscussionThread.this,
						DiscussionThreadReply.class);
				intent.putExtra("CategoryId", catId);
				intent.putExtra("topic", topic);
				// These extra keys match the ones DiscussionThreadReply reads in its onCreate.
				intent.putExtra("threadId", threadId);

				startActivity(intent);

			}else
				Toast.makeText(DiscussionThread.this, "This Post is locked", Toast.LENGTH_LONG).show();
		} else{
			Intent intent = new Intent(DiscussionThread.this,LoginActivity.class);
			startActivity(intent);	
		}
	}


	private class GetDiscussionElements extends
	AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// start waiting dialog
			mLoadingProgress = new LoadingDialog(DiscussionThread.this);
			mLoadingProgress.show();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			return getDiscussionThreadElements();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Done..close the progress dialog and refresh the UI
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// Runs on the UI thread, so the adapter's list is changed only here and never while
			// doInBackground is filling loadedElements.
			discussionElements.clear();
			discussionElements.addAll(loadedElements);
			adapter.notifyDataSetChanged();

			if (result.equals("Success")) {

			} else if (result.equals("Disconnect")) {
				Toast.makeText(DiscussionThread.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(DiscussionThread.this,
						"Failed to get discussions", Toast.LENGTH_SHORT)
						.show();
			}

			// Checked after the copy, so the message also appears when the fetch failed and
			// nothing was loaded.
			if (discussionElements.size() == 0) {
				empty.setText("No discussions in this forum");
			}
		}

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
}
