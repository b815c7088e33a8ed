/*
 * Lists the videos of one category and opens a tapped video's watch page. onCreate reads the
 * CategoryId extra, binds an adapter over an empty list and starts a background task. The task
 * shows a loading dialog, calls getVideos off the UI thread to fetch and parse the category's JSON
 * into loadedVideos, then on the UI thread copies those into the adapter's list, refreshes it, and
 * shows a toast or an empty-list message.
 */
package com.prirero.mj.protocolpedia;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.torvevio.android.ui.util.Log2File;
import com.prirero.mj.protocolpedia.adapters.VideoCustomAdapter;
import com.prirero.mj.protocolpedia.domain.Video;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListActivity extends ListActivity {

	VideoCustomAdapter adapter;
	List<Video> videos;
	List<Video> loadedVideos;// filled off the UI thread, swapped in by onPostExecute
	int categoryId;

	TextView empty;

	private static String[] FROM = new String[]{"VideoId","Title","Description","Video_Id"};

	LoadingDialog mLoadingProgress;

	ListView videosListView;
	
	DataBaseHelper myDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		// Defaults to 0 when the launching intent carries no CategoryId.
		categoryId = getIntent().getIntExtra("CategoryId", 0);
		findViews();
		setListAdapters();
		Log2File.init();
		new GetVideoListTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void findViews() {
		videosListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		// The list must exist before setListAdapters, because the adapter is built over this same
		// list and later notified when it changes.
		videos = new ArrayList<Video>();
	}

	private void setListAdapters() {
		adapter = new VideoCustomAdapter(this, R.layout.video_list_element, videos, null, null);
		setListAdapter(adapter);
	}
	
	//fetches the videos of the current category from the API
		private String getVideos() {
			// Returns "Disconnect" for an empty response and "Fail" on any exception, otherwise
			// the server's "result" value. onPostExecute compares against these exact strings.
			// Fills loadedVideos; onPostExecute moves them into videos and notifies the adapter.
			String strResponse;
			ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
			httpParams.add(new BasicNameValuePair("CategoryId", String.valueOf(categoryId)));
			// Replaced on every call, so onPostExecute sees only this fetch's videos; it stays
			// empty on failure.
			loadedVideos = new ArrayList<Video>();
			try {
				HttpWorkClass httpWorkClass=new HttpWorkClass(Global.GET_VIDEO_LIST,httpParams);
	  		   	String content=httpWorkClass.callHttpGetWithUrl();
	  		  if(content.equals("")){
	  			  strResponse="Disconnect";
			  }
	  		  else {
	  		   JSONObject jsonObj=new JSONObject(content);
			   strResponse=jsonObj.getString("result");
			   // Any result other than "Success" is returned as-is with no videos parsed;
			   // onPostExecute shows a toast only for "Disconnect" or "Fail".
			   if(strResponse.equals("Success"))
			   {
				   JSONArray jsonArray=(JSONArray) jsonObj.get("Video");
				   for (int i = 0; i < jsonArray.length(); i++) 
				   {
					   JSONObject obj=(JSONObject) jsonArray.get(i);
					   // A bad item, such as a missing key or a non-numeric VideoId, is skipped
					   // while the remaining items are still added.
					   try 
					   {
						   Video video = new Video();
						   video.setDescription(obj.get("Description").toString());
						   video.setTitle(obj.get("Title").toString());
						   video.setVideoId(Integer.parseInt(obj.get("VideoId").toString()));
						   video.setYoutubeId(obj.get("YouTubeId").toString());
						   loadedVideos.add(video);
					     
					   } catch (Exception e) 
					   {
					     e.printStackTrace();
					   }
				   }
			   }
	  		  }
	  		  return strResponse;  		
			}catch (Exception e) {
				strResponse="Fail";
				e.printStackTrace();
			}
			return strResponse;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Takes the part of the stored id before the first comma, for example "abc123" from
		// "abc123,xyz", and opens the mobile watch URL for it.
		if (position != -1) {
			String vidId = videos.get(position).getYoutubeId();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String splitUrl[] = vidId.split(",");
			intent.setData(Uri.parse("http://m.youtube.com/watch?v=" + splitUrl[0]));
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
	
	/**
	 * Runs getVideos in the background and updates the list and messages on the UI thread.
	 */
	private class GetVideoListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mLoadingProgress = new LoadingDialog(VideoListActivity.this);
			mLoadingProgress.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return getVideos();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Drops the reference after dismissing, so a second check finds it null.
			if (mLoadingProgress != null && mLoadingProgress
						.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			
			// The shared list is replaced here on the UI thread, not in the background, so the
			// adapter only sees the change after this notify.
			videos.clear();
			videos.addAll(loadedVideos);
			adapter.notifyDataSetChanged();
			// For example, "Disconnect" gives the connection toast, while "Success" with zero
			// videos gives no toast but does set the empty text.
			if(!(result.equals("Success"))) {
				if(result.equals("Disconnect")){
					Toast.makeText(VideoListActivity.this, "Connection Error! Please check your network.", Toast.LENGTH_SHORT).show();
				}
				else if(result.equals("Fail")){
					Toast.makeText(VideoListActivity.this, "Failed to get video", Toast.LENGTH_SHORT).show();
				}
			}
			if(videos.size() == 0) {
				empty.setText("No videos");
			}
			adapter.notifyDataSetChanged();
		}
	}
}
