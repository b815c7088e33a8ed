/*
 * Shows the videos that match a search passed in through the launching Intent. onCreate reads the
 * search extras, binds the adapter to an empty list and starts SearchVideo. In the background,
 * doVideoSearch posts the term, type and categories to the server and parses the JSON reply into
 * foundVideos. onPostExecute then copies those results into the adapter's list on the UI thread,
 * shows a toast on a disconnect or failure, and refreshes the view. Tapping a row opens that
 * video's YouTube watch page, and onStart/onStop report the screen to analytics.
 */
package com.prirero.mj.protocolpedia;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.adapters.VideoCustomAdapter;
import com.prirero.mj.protocolpedia.domain.Video;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class VideoSearchResults extends ListActivity {
	VideoCustomAdapter adapter;
	String searchType;
	String searchingFor;
	String searchIn;
	TextView empty;
	ListView videosListView;
	List<Video> videos;
	List<Video> foundVideos;// filled off the UI thread, swapped in by onPostExecute
	int categoryId;
	private static String[] FROM = { 
		"VideoId",
		"Title",
		"Description",
		"Video_Id",
	};

	DataBaseHelper myDb;
	LoadingDialog mLoadingProgress;
	String searchInCat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		searchingFor = getIntent().getStringExtra("SearchTerm");
		searchType = getIntent().getStringExtra("SearchType");
		searchIn = getIntent().getStringExtra("SearchIn");
		searchInCat = getIntent().getStringExtra("SearchCategories");
		// The categories extra is optional, so a missing value becomes an empty string and the
		// request parameter is never null.
		if (searchInCat == null) {
			searchInCat = "";
		}
		findViews();
		setListAdapters();
		new SearchVideo().execute();
	}

	private void findViews() {
		videosListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		videos = new ArrayList<Video>();
	}

	private void setListAdapters() {
		// The videos list handed to the adapter is the one onPostExecute later refills, just
		// before it calls notifyDataSetChanged.
		adapter = new VideoCustomAdapter(VideoSearchResults.this,
				R.layout.video_list_element, videos, searchingFor, searchType);
		setListAdapter(adapter);
	}

	private class SearchVideo extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in a field so onPostExecute can dismiss it and drop the
			// reference.
			mLoadingProgress = new LoadingDialog(VideoSearchResults.this);
			mLoadingProgress.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			String status = doVideoSearch();
			return status;
		}

		/*
		 * Dismisses loading Dialog and notify user weather it is sucessful or
		 * not
		 * @param result The result String of the search
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// foundVideos is assigned at the start of doVideoSearch, so it is non-null here.
			// Whatever it collected is shown even when the result is not Success.
			videos.clear();
			videos.addAll(foundVideos);
			// Success needs no message, and any other Response text from the server also shows no
			// toast.
			if (result.equals("Success")) {

			} else if (result.equals("Disconnect")) {
				Toast.makeText(VideoSearchResults.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(VideoSearchResults.this, "Failed to search videos",
						Toast.LENGTH_SHORT).show();
			}
			// The empty view gets its text only when nothing was found, including after a failed
			// search.
			if (videos.size() == 0) {
				empty.setText("No results for the search videos");
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * This method searches videos on the server and fills the video list
	 * with the results
	 * 
	 * @return the result of search
	 */
	private String doVideoSearch() {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("SearchTerm", searchingFor));
		httpParams.add(new BasicNameValuePair("SearchType", searchType));
		httpParams.add(new BasicNameValuePair("SearchCategories", searchInCat));
		// A fresh list is filled so a repeated search does not append to old results.
		foundVideos = new ArrayList<Video>();
		String strResponse;
		try {
			HttpWorkClass http = new HttpWorkClass(
					Global.SEARCH_VIDEO,
					httpParams);
			String content = http.callHttpPost();
			// An empty response body is reported as a connection problem rather than parsed.
			if (content.equals("")) {
				strResponse = "Disconnect";
			} else {

				// The reply is expected as {"result":[{"Response":..., "SearchResult":[...]}]}.
				// Only the first element of result is read.
				JSONObject mainObject = (JSONObject) JSONValue.parse(content);
				JSONObject resultObject = (JSONObject) ((JSONArray) mainObject
						.get("result")).get(0);
				strResponse = resultObject.get("Response").toString();
				if (strResponse.equals("Success")) {
					JSONArray jsonArray = (JSONArray) resultObject
							.get("SearchResult");
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						// A record with a missing field or a non-numeric VideoId is skipped here,
						// and the remaining records are still added.
						try {
							Video video = new Video();
							video.setDescription(obj.get("Description")
									.toString());
							video.setTitle(obj.get("Title").toString());
							video.setVideoId(Integer.parseInt(obj
									.get("VideoId").toString()));
							video.setYoutubeId(obj.get("YouTubeId").toString());
							foundVideos.add(video);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		} catch (Exception e) {
			strResponse = "Fail";
		}
		return strResponse;
	}

	/**
	 * Builds a SQL condition that ORs a LIKE test per space-separated word. For example, "a b"
	 * yields "(title like '%a%' or description like '%a%') or (title like '%b%' or description
	 * like '%b%') ".
	 */
	private String anyWordsSearchString(String searchingForAnyWords) {
		String[] anyWordSet = searchingForAnyWords.split(" ");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < anyWordSet.length; i++) {
			builder
					.append("(title like '%" + anyWordSet[i]
							+ "%' or description like '%" + anyWordSet[i]
							+ "%') or ");
		}
		// Deleting the last 3 characters removes the final "or " and leaves a trailing space.
		builder.delete(builder.length() - 3, builder.length());
		String whereClause = builder.toString();
		Log.d("aws", whereClause);

		return whereClause;
	}

	private String allWordsSearchString(String searchingForAllWords) {
		// Consecutive spaces produce empty words, which become '%%' tests that match every row.
		String[] allWordSet = searchingForAllWords.split(" ");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < allWordSet.length; i++) {
			builder.append("(title like '%" + allWordSet[i]
					+ "%' or description like '%" + allWordSet[i] + "%') and ");
		}
		// Deleting the last 4 characters removes the final "and ", so "a b" ends as "(...a...) and
		// (...b...) ".
		builder.delete(builder.length() - 4, builder.length());
		String whereClause = builder.toString();
		Log.d("aws", whereClause);

		return whereClause;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only a real row position is used to index videos.
		if (position != -1) {
			String vidId = videos.get(position).getYoutubeId();
			String url = "http://www.youtube.com/watch?v=" + vidId;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
}
