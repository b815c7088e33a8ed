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
import com.prirero.mj.protocolpedia.adapters.ProtocolCustomAdapter;
import com.prirero.mj.protocolpedia.domain.Protocol;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a listView of all the favorite protocols. Calls the Protocol detailed
 * activity when a user clicks on one of the favorite protocols.
 * 
 */
public class FavoriteProtocolsList extends ListActivity {

	private static String[] FROM = { "Title",
		"ProtocolId", "Stars",
		"FavoriteFlag" };

	TextView empty;
	ListView protocolsListView;
	List<Protocol> protocols;
	List<Protocol> loadedProtocols;// filled off the UI thread, swapped in by onPostExecute
	public static boolean needUpdate = false;
	ProtocolCustomAdapter adapter;
	DataBaseHelper myDb;
	LoadingDialog mLoadingProgress;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);// necesary to show what we want to
		// show!
		setTitle("Favorites"); // so u can know what u are browsing
		findViews();
		setListAdapters();
		needUpdate = false;
		new GetFavouriteProtocols().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(needUpdate){
			new GetFavouriteProtocols().execute();
			needUpdate = false;
		}
	}

	/**
	 * Method that helps us link to the xml; so we use this to get all the needs
	 * in the proper tags
	 */
	private void findViews() {
		protocolsListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		protocols = new ArrayList<Protocol>();

	}

	/**
	 * Method that helps us set the adapter that shows the list of protocols.
	 * Please check the custom adapter as well.
	 */
	private void setListAdapters() {
		adapter = new ProtocolCustomAdapter(this, R.layout.protocols_list_element, protocols);
		setListAdapter(adapter);

	}

	/**
	 * Method that fetches the favorite protocols of the user from the server
	 * and returns the response status
	 */
	private String getFavoriteProtocols() {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("UserName", RemoteServiceImpl.getInstance().getUser_name()));
		loadedProtocols = new ArrayList<Protocol>();
		String response;
		try {
			HttpWorkClass work = new HttpWorkClass(
					Global.GET_FAVORITE_PROTOCOLS,
					httpParams);
			String returns = work.callHttpPost();
			if (returns.equals(""))
				return "Disconnect";
			else{
				Log.d("FPL", returns);
				JSONObject mainObject = new JSONObject(returns);
				JSONArray jsonArray = (JSONArray) mainObject.get("result");
				JSONObject obj = (JSONObject) jsonArray.get(0);
				response = obj.get("Response").toString();
				if (response.equals("Success")) {
					JSONArray categoryArray = (JSONArray) obj
							.get("Favourites");
					for (int i = 0; i < categoryArray.length(); i++) {
						JSONObject temp = (JSONObject) categoryArray.get(i);
						try {
							Protocol favoriteProtocol = new Protocol();
							favoriteProtocol.setProtocolId(Integer.parseInt(temp.get(
									"ProtocolId").toString()));
							favoriteProtocol.setTitle(temp.get("Title")
									.toString());
							favoriteProtocol.setStars((int) Float.parseFloat(temp.get("Stars").toString()));
							favoriteProtocol.setFavouriteFlag(temp.get("ProtocolFavourite").toString().equals("true") ? true:false);
							loadedProtocols.add(favoriteProtocol);

						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				} 
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return "Fail";
		}
		return response;
	}

	/**
	 * Method that helps us display our information; here i use the protocolId
	 * in the DetailedActivity so that this helps us know exactly which
	 * protocol's details i want
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position != -1) {
			Intent intent = new Intent(this, ProtocolDetailedActivity.class);
			String number = ""+protocols.get(position).getProtocolId();
			intent.putExtra("ProtocolId", number);
			startActivity(intent);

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

	private class GetFavouriteProtocols extends
	AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(FavoriteProtocolsList.this);
			mLoadingProgress.show();;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return getFavoriteProtocols();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			protocols.clear();
			protocols.addAll(loadedProtocols);
			if (result.equals("Success")) {

			} else if (result.equals("Disconnect")) {
				Toast.makeText(FavoriteProtocolsList.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(FavoriteProtocolsList.this, "Failed to get favorite protocols",
						Toast.LENGTH_SHORT).show();
			}
			if(protocols.size() == 0)
				empty.setText("No favorite protocols");
			adapter.notifyDataSetChanged();
		}

	}	
}
