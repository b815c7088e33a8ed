/*
 * Lists the video categories fetched from the server and caches them in the local categories
 * table. onCreate reads the title extra, sets up the views and starts GetVideoListTask. In the
 * background, getProtocolCategories posts CategoryType "Video" and parses the reply into
 * loadedCategories. onPostExecute copies those into categoriesList and, on success, installs the
 * adapter and click handler and rewrites the cached Video rows; otherwise it shows a toast. An
 * empty list reveals a Try Again button that reruns the task. The title also decides the update
 * button's label and which update screen onClick opens.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class VideosActivity extends Activity {
	private static String[] FROM = {
		"Name",
		"NumberOfItems",
		"CategoryId",
		"CategoryType"
	};
	private static String WHERE = null;
	private static final String ORDERBY = "Name";
	
	private DataBaseHelper myDb;
	
	ListView categoriesListView;
	LoadingDialog mLoadingProgress;
	ProgressBar bar;
	LinearLayout barHolder;
	TextView loading;
	TextView tvTitle;
	List<Category> categoriesList;
	List<Category> loadedCategories;// filled off the UI thread, swapped in by onPostExecute
	CategoryAdapter adapter;
	String title;
	String className;
	Button updateForum;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories_activity);
		title = getIntent().getStringExtra("title");
		setTitle(title);
		findViews();
		new GetVideoListTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void findViews() {
		categoriesListView = (ListView) findViewById(R.id.thelist);
		categoriesList = new ArrayList<Category>();

		barHolder = (LinearLayout) findViewById(R.id.barholder);
		bar = new ProgressBar(this);
		loading = new TextView(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		updateForum = (Button) findViewById(R.id.update_forums);
		tvTitle.setText(title);
		// title comes from the "title" extra, so these equals calls need that extra to be present.
		// Any title other than the two shown hides the update button.
		if(title.equals("Protocols")){
			updateForum.setText("Update Protocol Data");
		}else if(title.equals("Forum")){
			updateForum.setText("Update Forum Data");
		}else{
			updateForum.setVisibility(View.GONE);
		}
	}

	private class GetVideoListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingProgress = new LoadingDialog(VideosActivity.this);
			mLoadingProgress.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			String status = getProtocolCategories();
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while it is still showing, and the field is cleared so
			// a later run creates a new one.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			categoriesList.clear();
			categoriesList.addAll(loadedCategories);
			if (result.equals("Success")) {
				// The adapter and click listener are set only on Success. After a failure the list
				// view keeps whatever adapter it had before.
				adapter = new CategoryAdapter(VideosActivity.this,
						R.layout.categories_element, categoriesList);
				categoriesListView.setAdapter(adapter);
				categoriesListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long id) {
								startActivityForClassName(position);
							}
						});
				// An empty Success reply leaves the cached rows untouched, because the delete runs
				// only when there are categories to insert.
				if(categoriesList.size()>0){
					DataBaseHelper myDb = new DataBaseHelper(VideosActivity.this);
					SQLiteDatabase db = myDb.getWritableDatabase();
					
					// Only Video rows are removed, so cached rows of other category types survive.
					String sql = "delete from categories where CategoryType = 'Video'";
					db.execSQL(sql);
					// values from the server are bound, so quotes in names can't break the statement
					sql = "insert into categories values ('Video', ?,'',?,'','',?, '0', '0','Yes')";
					for(int i=0;i<categoriesList.size();i++){
						Category category = categoriesList.get(i);
						db.execSQL(sql, new Object[] {
								String.valueOf(category.getImageId()),
								category.getName(),
								category.getNumber() });
					}
					db.close();
					myDb.close();
				}
			}

			else if (result.equals("Disconnect")) {
				Toast.makeText(VideosActivity.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(VideosActivity.this, "Failed to get protocol",
						Toast.LENGTH_SHORT).show();
			}
			// The Try Again button appears whenever no categories are available, whether the
			// failure was a disconnect, a Fail or an empty reply.
			if (categoriesList.size() == 0) {
				findViewById(R.id.btnTryAgain).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * This method gets the list of video categories from the server
	 * 
	 * @return the result status
	 */
	private String getProtocolCategories() {
		String strResponse;
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("CategoryType", "Video"));
		httpParams.add(new BasicNameValuePair("ParentId", ""));
		// A fresh list lets doTryAgain rerun without duplicating entries.
		loadedCategories = new ArrayList<Category>();
		try {
			HttpWorkClass http = new HttpWorkClass(
					Global.GET_VIDEO_LIST,
					httpParams);
			String content = http.callHttpPost();
			// An empty body from the HTTP call is reported as "Disconnect" instead of being
			// parsed.
			if (content.equals("")) {
				strResponse = "Disconnect";
			} else {
				// This path uses org.json, so malformed JSON or a missing key throws and ends as
				// "Fail". Categories added before the throw are still shown.
				JSONObject mainObject = new JSONObject(content);
				JSONObject jsonObj = (JSONObject) ((JSONArray) mainObject
						.get("result")).get(0);
				strResponse = jsonObj.get("Response").toString();
				if (strResponse.equals("Success")) {
					JSONArray jsonArray = (JSONArray) jsonObj.get("Category");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						Category protocolCategory = new Category();
						protocolCategory.setName(obj.get("CategoryName")
								.toString());
						protocolCategory.setNumber(obj.get("NumberOfItems")
								.toString());
						protocolCategory.setCategoryType("Video");
						// The server's CategoryId is kept through setImageId.
						// startActivityForClassName later sends it on as the "CategoryId" extra.
						protocolCategory.setImageId(Integer.parseInt(obj.get("CategoryId")
								.toString()));
						loadedCategories.add(protocolCategory);
					}
				}
			}

		} catch (Exception e) {
			strResponse = "Fail";
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * position indexes categoriesList, the same list the adapter displays, so a row maps directly
	 * to its category.
	 */
	private void startActivityForClassName(int position) {
		Intent intent = new Intent(VideosActivity.this, VideoListActivity.class);
		intent.putExtra("CategoryId", categoriesList.get(position).getImageId());
		intent.putExtra("title", categoriesList.get(position).getName());
		startActivity(intent);

	}

	/**
	 * Opens the update screen that matches the title. For any other title intent stays null and
	 * nothing starts.
	 */
	public void onClick(View v) {
		Intent intent = null;
		if (title.equals("Protocols")) {
			intent = new Intent(VideosActivity.this,
					UpdateProtocolsActivity.class);
		} else if (title.equals("Forum")) {
			intent = new Intent(VideosActivity.this, UpdateForumsActivity.class);
		}

		if (intent != null) {
			startActivity(intent);
		}
	}
	
	public void doTryAgain(View v){
		// The button is hidden while the retry runs. onPostExecute shows it again if the list is
		// still empty.
		findViewById(R.id.btnTryAgain).setVisibility(View.GONE);
		new GetVideoListTask().execute();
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
