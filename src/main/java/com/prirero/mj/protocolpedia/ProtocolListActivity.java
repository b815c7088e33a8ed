/*
 * Lists the protocols of one category and opens the detail screen for a tapped row; the category
 * id comes from the "prevCatId" extra, or 0 if absent. onCreate binds a ProtocolCustomAdapter to
 * the protocols list and starts GetProtocolListTask. That task fetches and parses the category on
 * a worker thread into a separate loadedProtocols list. Its onPostExecute then copies the parsed
 * items into the adapter's list on the UI thread, so the adapter's backing list is changed only on
 * that thread. A loading dialog covers the fetch and is dismissed when the task completes or in
 * onDestroy.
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
import com.prirero.mj.protocolpedia.adapters.ProtocolCustomAdapter;
import com.prirero.mj.protocolpedia.domain.Protocol;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolListActivity extends ListActivity {
	
	private static final String TAG = ProtocolListActivity.class.getSimpleName();

	 /**
	  * ListActivity shows the android.R.id.empty view while the adapter has no items.
	  */
	 TextView empty;

	 DataBaseHelper myDb;
	 LoadingDialog mLoadingProgress;

	 private static String[] FROM = { "Title",
			"ProtocolId", "Stars",
			"FavoriteFlag" };

	ListView protocolsListView;
	/**
	 * Backing list of the adapter; the same instance is kept and refilled rather than replaced, so
	 * the adapter sees every change.
	 */
	List<Protocol> protocols;
	List<Protocol> loadedProtocols;// filled off the UI thread, swapped in by onPostExecute
	ProtocolCustomAdapter adapter;

	int prevCatId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view);

		prevCatId = getIntent().getIntExtra("prevCatId", 0);
		
		setTitle(getIntent().getStringExtra("title"));

		findViews();
		setListAdapters();

		//get needed info from server
		Log.d(TAG, String.format("PrevCat Id %d", prevCatId));
		
		new GetProtocolListTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * Configuration of Views of Activity.
	 */
	private void findViews() {
		protocolsListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		
		// Created here, before setListAdapters hands this list to the adapter.
		protocols = new ArrayList<Protocol>();
	}
	
	private void setListAdapters()
	{
		adapter = new ProtocolCustomAdapter(this,
				R.layout.protocols_list_element,
				protocols);
		
		this.setListAdapter(adapter);
	}
	
	/*
	 * It will get protocol data from web server by specified protocol category
	 * Id and store that data in the protocols list.
	 * 
	 * @return  return result
	 * 				"Success" : successful transaction 
	 * 				"Disconnect" : disconnected from network
	 * 				"Fail" : operation failed. 
	 */
	private String getProtocolLists() {
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		String url = Global.GET_PROTOCOL_LIST;

		Log.d(TAG, String.format("PrevCat Id %d", prevCatId));

		postData.add(new BasicNameValuePair("CategoryId", String
				.valueOf(prevCatId)));
		String strResponse = "Fail";

		// A fresh list on each call, so a reload never mixes with earlier results; on "Disconnect"
		// it stays empty.
		loadedProtocols = new ArrayList<Protocol>();
		
		try {
			HttpWorkClass httpworker = new HttpWorkClass(url, postData);
			String data = httpworker.callHttpPost();
			if (data.equals("")) {

				strResponse = "Disconnect";
			} else {
				JSONObject obj = new JSONObject(data);
				strResponse = obj.getString("result");
				if (strResponse.equals("Success")) {
					JSONArray array = (JSONArray) obj.get("Protocol");
					
					
					for (int i = 0; i < array.length(); i++)
					{
						// parse each protocol in cycle
						obj = (JSONObject) array.get(i);
						
						// Each entry is parsed on its own: a bad entry is logged and skipped, the
						// rest are still added, and the result stays "Success".
						try {
							Protocol newProtocol = new Protocol();
							newProtocol.setProtocolId(Integer.parseInt(obj.get("ProtocolId").toString()));
							newProtocol.setTitle(obj.get("Title").toString());
							// Stars is parsed as a float and truncated, e.g. "3.7" gives 3.
							newProtocol.setStars((int) Float.parseFloat(obj.get("Stars").toString()));
							newProtocol.setFavouriteFlag(false);
							
							
							// add protocol to adapter
							loadedProtocols.add(newProtocol);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception after some entries were added returns "Fail" but leaves those entries
			// in loadedProtocols.
			strResponse = "Fail";
			e.printStackTrace();
		}
		return strResponse;
	}
	
	/*
	 * Occurs when user clicks on any of the protocols in the interface.
	 * 
	 * @param position position of the clicked protocol in the list.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)  {

		 if (position != -1) {
			 
			 	Intent i = new Intent(this, ProtocolDetailedActivity.class);
				// The position indexes the protocols list, which backs the adapter's rows. The id
				// is sent as a string extra named "ProtocolId", the key ProtocolDetailedActivity
				// reads; no search term is sent, so the detail screen uses no highlighting.
				String protocolId = "" + protocols.get(position).getProtocolId();
			 
				i.putExtra("ProtocolId", protocolId);
				this.startActivity(i);

				Log.d("ProtocolListActivity", "Selected Protocol Id is " + protocolId);
		 }
	}

	/* *********************************************************************************
	 *************************** ASYNCTASKS ******************************************
	 * *********************************************************************************
	 */
	
	private class GetProtocolListTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingProgress = new LoadingDialog(ProtocolListActivity.this);
			mLoadingProgress.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return getProtocolLists();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// dismiss progress dialog
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// The list is refilled before the result is checked, but the adapter is notified only
			// on "Success".
			protocols.clear();
			protocols.addAll(loadedProtocols);

			if (result.equals("Success")) {
				adapter.notifyDataSetChanged();
			} else if (result.equals("Disconnect")) {
				Toast.makeText(ProtocolListActivity.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(ProtocolListActivity.this,
						"Failed to get protocol",
						Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onDestroy() {
		// the request may still be running; its dialog must not outlive this screen
		if (mLoadingProgress != null && mLoadingProgress.isShowing())
			mLoadingProgress.dismiss();
		// Cleared so that a later onPostExecute finds null and skips dismissing.
		mLoadingProgress = null;
		super.onDestroy();
	}


}
