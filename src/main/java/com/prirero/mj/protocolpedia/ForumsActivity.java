/*
 * Lists forum categories and opens ForumListActivity for the one tapped. onCreate sets the screen
 * title from the title extra and starts GetForumCategory. Its background step sends
 * CategoryType=Forums with ParentId 0 through HttpWorkClass and parses the reply into
 * loadedCategories. onPostExecute copies those into categoriesList, attaches a fresh
 * CategoryAdapter and item-click listener, shows a toast for Disconnect or Fail, and reveals the
 * try-again button when nothing loaded. doTryAgain, and onResume when the static isNeedUpdate flag
 * is set, run the same task again.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.adapters.CategoryAdapter;
import com.prirero.mj.protocolpedia.domain.Category;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForumsActivity extends Activity {

	private static String[] FROM = { "Name", "NumberOfItems", "CategoryId",
			"CategoryType" };

	private static String WHERE;
	private static final String ORDERBY = "Name";
	LoadingDialog mLoadingProgress;
	/**
	 * Public and static, so it can be set from outside this activity; onResume reloads when it is
	 * true and then clears it.
	 */
	public static boolean isNeedUpdate = false;
	CategoryAdapter adapter;
	String className;
	ProgressBar bar;
	LinearLayout barHolder;
	List<Category> categoriesList;
	List<Category> loadedCategories;// filled off the UI thread, swapped in by onPostExecute
	ListView categoriesListView;

	TextView loading;

	private DataBaseHelper myDb;

	String title;

	TextView tvTitle;
	Button updateForum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so the onResume right after onCreate does not start a second load.
		isNeedUpdate = false;
		setContentView(R.layout.categories_activity);
		// Also read by onClick to choose which update screen to open.
		title = getIntent().getStringExtra("title");
		setTitle(title);
		findViews();
		new GetForumCategory().execute();
	}

	// Run this method when activity is resumed
	@Override
	protected void onResume() {

		// Reload the categories if an update was requested
		if (isNeedUpdate) {

			// The check and reload come before super.onResume; the task only starts here, and its
			// results arrive later in onPostExecute.
			new GetForumCategory().execute();

			// reset the flag so the categories are not reloaded on every resume
			isNeedUpdate = false;
		}
		super.onResume();

	}

	private void findViews() {
		categoriesListView = (ListView) findViewById(R.id.thelist);
		// Created empty here and only changed later, on the UI thread, in onPostExecute.
		categoriesList = new ArrayList<Category>();
		barHolder = (LinearLayout) findViewById(R.id.barholder);
		bar = new ProgressBar(this);
		loading = new TextView(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		updateForum = (Button) findViewById(R.id.update_forums);
	}

	/*---------------------------------------------------------------------------
	 * Get categories from the webservice
	 * 
	 * ------------------------------------------------------------------- *
	 */

	private String getProtocolCategories() {

		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(Global.PARAM_CATEGORY_TYPE,
				"Forums"));
		// ParentId is fixed at 0 here, whereas ForumListActivity sends the id of the tapped
		// category as ParentId.
		nameValuePairs.add(new BasicNameValuePair(Global.PARAM_PARENT_ID, "0"));
		String strResponse = "";
		String content;
		// A new list on each call; on Fail it keeps any categories parsed before the exception,
		// and onPostExecute still shows them.
		loadedCategories = new ArrayList<Category>();

		try {
			HttpWorkClass http = new HttpWorkClass(Global.GET_CATEGORIES,
					nameValuePairs);
			content = http.callHttpPost();
			Log.d("TAG", content);
			// An empty body maps to Disconnect; any exception while parsing maps to Fail.
			if (content.equals("")) {
				// this means something went wrong
				strResponse = Global.RESPONSE_DISCONNECT;
			} else {

				JSONObject json = new JSONObject(content);

				JSONArray jArray = (JSONArray) json.get(Global.PARAM_RESULT);

				JSONObject obj = null;

				obj = (JSONObject) jArray.get(0);

				// get the response from webservice query
				strResponse = obj.get(Global.PARAM_RESPONSE).toString();

				// proceed only if query was a success
				if (strResponse.equals(Global.RESPONSE_SUCCESS)) {

					// fetch the categories array
					JSONArray category = (JSONArray) obj
							.get(Global.PARAM_CATEGORY);

					// Unlike ForumListActivity there is no per-item guard. One item missing a key,
					// or with a non-numeric CategoryId for parseInt, ends the loop and turns the
					// result into Fail. For example, 4 items with the third malformed leave 2
					// loaded.
					for (int i = 0; i < category.length(); i++) {

						obj = (JSONObject) category.get(i);

						Category protocolCategory = new Category();

						protocolCategory
								.setName(obj.get(Global.PARAM_CATEGORY_NAME)
										.toString());

						protocolCategory
								.setNumber(obj.get(Global.PARAM_NUMBER_ITEMS)
										.toString());

						protocolCategory.setCategoryType("Topics");

						// The numeric CategoryId is stored in the imageId field;
						// startActivityForClassName reads it back as the int CategoryId extra that
						// ForumListActivity expects.
						protocolCategory.setImageId(Integer.parseInt(obj.get(
								Global.PARAM_CATEGORY_ID).toString()));
						loadedCategories.add(protocolCategory);

					}
				}
			}

		} catch (Exception e) {
			strResponse = Global.RESPONSE_FAIL;
		}

		return strResponse;

	}

	/**
	 * position indexes categoriesList, the list the current adapter was built on, so it matches
	 * the tapped row.
	 */
	private void startActivityForClassName(int position) {

		Intent intent = new Intent(this, ForumListActivity.class);
		intent.putExtra("CategoryId", categoriesList.get(position).getImageId());
		intent.putExtra("title", categoriesList.get(position).getName());
		startActivity(intent);

	}

	public void onClick(View v) {
		Intent intent = null;

		// Any title other than Protocols or Forum leaves intent null, and nothing is opened.
		if (title.equals("Protocols")) {

			intent = new Intent(this, UpdateProtocolsActivity.class);
		} else if (title.equals("Forum")) {
			intent = new Intent(this, UpdateForumsActivity.class);
		}

		if (intent != null) {
			startActivity(intent);

		}
	}

	/**
	 * Hides the button first; onPostExecute shows it again only if the reload still yields an
	 * empty list.
	 */
	public void doTryAgain(View v) {
		findViewById(R.id.btnTryAgain).setVisibility(View.GONE);
		new GetForumCategory().execute();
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

	private class GetForumCategory extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new dialog is made on each run and kept in the activity field so onPostExecute can
			// dismiss it and null it.
			mLoadingProgress = new LoadingDialog(ForumsActivity.this);
			mLoadingProgress.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Runs on a worker thread and only fills loadedCategories; no views are touched there.
			return getProtocolCategories();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// The swap happens on the UI thread, so the shown list does not change while the
			// worker is filling loadedCategories.
			categoriesList.clear();
			categoriesList.addAll(loadedCategories);

			// A new adapter and click listener are set on each load, replacing the previous ones
			// on the ListView.
			adapter = new CategoryAdapter(ForumsActivity.this,
					R.layout.categories_element, categoriesList);

			categoriesListView.setAdapter(adapter);

			categoriesListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {
							startActivityForClassName(position);
						}
					});
			if (!result.equals(Global.RESPONSE_SUCCESS)) {

				if (result.equals(Global.RESPONSE_DISCONNECT)) {
					// this means something went wrong
					Toast.makeText(ForumsActivity.this,
							"Connection Error! Please check your network.",
							Toast.LENGTH_SHORT).show();

				} else if (result.equals(Global.RESPONSE_FAIL)) {

					Toast.makeText(ForumsActivity.this,
							"Failed to get forums", Toast.LENGTH_SHORT).show();

				}
			}

			// Checked after any result, so an empty but successful reply also offers a retry.
			if (categoriesList.size() == 0) {
				findViewById(R.id.btnTryAgain).setVisibility(View.VISIBLE);
			}

		}

	}
}
