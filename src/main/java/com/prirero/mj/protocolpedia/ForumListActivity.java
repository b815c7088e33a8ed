/*
 * Shows the forums under one parent category and opens a forum's discussion list when a row is
 * tapped. onCreate reads the parent id from the intent and starts GetForumListTask. The task's
 * background step sends ParentId and CategoryType=Forums through HttpWorkClass to the categories
 * endpoint and parses the reply into loadedForums. onPostExecute, on the UI thread, copies
 * loadedForums into forums, the list handed to the adapter, notifies the adapter, and shows a
 * toast for a Disconnect or Fail result. The static isNeedUpdate flag lets a later onResume run
 * the same load again.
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
import com.prirero.mj.protocolpedia.adapters.ForumCustomAdapter;
import com.prirero.mj.protocolpedia.domain.Forum;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForumListActivity extends ListActivity {

	private static String[] FROM = { "CategoryId", "ParentId", "Name",
			"Description", "NumberOfItems" };
	LoadingDialog mLoadingProgress;

	ForumCustomAdapter adapter;

	TextView empty;

	DataBaseHelper myDb;

	ListView forumsListView;

	int parentId;

	List<Forum> forums;
	List<Forum> loadedForums;// filled off the UI thread, swapped in by onPostExecute
	/**
	 * Public and static, so it can be set from outside this activity; here onResume reads it, and
	 * both onCreate and onResume clear it.
	 */
	public static boolean isNeedUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		// Cleared before the first load so that the onResume which follows onCreate does not start
		// a second GetForumListTask.
		isNeedUpdate = false;
		findViews();

		setListAdapters();

		// ForumsActivity sends this as an int extra; a missing extra gives 0, which is then sent
		// as ParentId.
		parentId = getIntent().getIntExtra("CategoryId", 0);

		new GetForumListTask().execute();

	}

	// Run this method when activity is resumed
	@Override
	protected void onResume() {

		super.onResume();

		// Reload the list if an update was requested
		if (isNeedUpdate) {

			new GetForumListTask().execute();

			// reset the flag so the list is not reloaded on every resume
			isNeedUpdate = false;
		}

	}

	private void findViews() {
		forumsListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		forums = new ArrayList<Forum>();
	}

	private void setListAdapters() {
		adapter = new ForumCustomAdapter(this, R.layout.forum_list_element,
				forums);
		setListAdapter(adapter);
	}

	/* ------ Query the webservice for the list of all the topics ---- */

	private String getDiscussionTopics() {

		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>();
		nameValuePairs
				.add(new BasicNameValuePair("ParentId", String.valueOf(parentId)));
		nameValuePairs.add(new BasicNameValuePair("CategoryType", "Forums"));
		String strResponse = "";
		String content;
		// A new list on each call, read later by onPostExecute: it is empty on Disconnect and may
		// hold forums parsed before an exception on Fail.
		loadedForums = new ArrayList<Forum>();

		try {
			HttpWorkClass http = new HttpWorkClass(Global.GET_CATEGORIES,
					nameValuePairs);
			content = http.callHttpPost();

			// An empty body maps to Disconnect; any exception below, such as a non-JSON body or an
			// empty result array at get(0), maps to Fail instead.
			if (content.equals("")) {
				// this means something went wrong
				strResponse = Global.RESPONSE_DISCONNECT;
			} else {

				JSONObject json = new JSONObject(content);

				// The reply is read as an object whose PARAM_RESULT array has a first element
				// carrying PARAM_RESPONSE and the PARAM_CATEGORY array; only that first element is
				// used.
				JSONArray jArray = (JSONArray) json.get(Global.PARAM_RESULT);

				JSONObject obj = null;

				obj = (JSONObject) jArray.get(0);

				// get the response from webservice query
				strResponse = obj.get(Global.PARAM_RESPONSE).toString();

				// proceed only if query was a success
				if (strResponse.equals(Global.RESPONSE_SUCCESS)) {

					// fetch the categories array
					JSONArray forumsResponseObject = (JSONArray) obj
							.get(Global.PARAM_CATEGORY);

					// fetch each forum and add its details to the Forum
					// object
					for (int i = 0; i < forumsResponseObject.length(); i++) {

						obj = (JSONObject) forumsResponseObject.get(i);

						// Per-item guard: a forum missing one of the read keys makes obj.get
						// throw, and only that forum is skipped. For example, 3 items with the
						// second lacking Description give 2 forums and still return Success.
						try {

							Forum forum = new Forum();

							forum.setName(obj.get(Global.PARAM_CATEGORY_NAME)
									.toString());

							forum.setNumberOfItems(obj.get(Global.PARAM_NUMBER_ITEMS)
									.toString());

							forum.setDescription(obj.get(Global.PARAM_DESCRIPTION)
									.toString());
							forum.setCategoryType("Topics");
							forum.setCategoryId(obj.get(Global.PARAM_CATEGORY_ID)
									.toString());

							loadedForums.add(forum);

						} catch (Exception e) {
							// if data is not correctly set.. just print
							// stacktrace
							e.printStackTrace();
						}

					}
				}
			}

		} catch (Exception e) {
			strResponse = Global.RESPONSE_FAIL;
		}

		// Can be Success, Disconnect, Fail, or any other Response string the server sent;
		// onPostExecute shows no toast for the last case.
		return strResponse;

	}

	// Handle the click event on each list item
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Get the item that was clicked

		if (position != -1) {
			Log.d("id is", "id is - " + id);
			// position indexes forums, the same list object the adapter was given, so the tapped
			// row maps straight to its Forum.
			Forum forum = forums.get(position);

			// Open the discussion list of the selected forum
			Intent intent = new Intent(this, DiscussionListActivity.class);
			String catId = forum.getCategoryId();
			// CategoryId is passed on as a String here, while this activity itself reads its own
			// CategoryId extra as an int.
			intent.putExtra("CategoryId", catId);
			intent.putExtra("title", forum.getName());
			intent.putExtra("count", forum.getNumberOfItems());
			startActivity(intent);
		}

		super.onListItemClick(l, v, position, id);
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

	private class GetForumListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new dialog is made on each run and kept in the activity field so onPostExecute can
			// dismiss it.
			mLoadingProgress = new LoadingDialog(ForumListActivity.this);
			mLoadingProgress.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Runs on a worker thread; it only fills loadedForums and touches no views.
			return getDiscussionTopics();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The null and isShowing checks let the dismissal run once; the field is then nulled.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// Cleared and refilled rather than reassigned, since this is the list object handed to
			// the adapter in setListAdapters.
			forums.clear();
			forums.addAll(loadedForums);

			if (!result.equals(Global.RESPONSE_SUCCESS)) {

				if (result.equals(Global.RESPONSE_DISCONNECT)) {
					// this means something went wrong
					Toast.makeText(ForumListActivity.this,
							"Connection Error! Please check your network.",
							Toast.LENGTH_SHORT).show();

				} else if (result.equals(Global.RESPONSE_FAIL)) {

					Toast.makeText(ForumListActivity.this,
							"Failed to get protocol", Toast.LENGTH_SHORT)
							.show();

				}
			}

			// Runs after any result, so a failed load also shows this text in the empty view.
			if (forums.size() == 0) {
				empty.setText("No Discussion topics found");
			}

			// onPostExecute already runs on the UI thread, so the Runnable runs at once; the
			// notify makes the list redraw with the new contents.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();

				}
			});

		}

	}

}
