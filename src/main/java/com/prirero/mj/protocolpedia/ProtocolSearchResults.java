/*
 * Runs a protocol search whose term, type and categories come from the launching intent, and lists
 * the matches. onCreate attaches an adapter to the shared protocols list and then starts
 * SearchProtocol. That task posts the parameters to the server off the UI thread, parses the JSON
 * reply into foundProtocols, and returns a status string. On the UI thread it then copies the
 * matches into protocols, shows any error toast, and refreshes the adapter. Tapping a row opens
 * the detail screen for that protocol.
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

public class ProtocolSearchResults extends ListActivity {
	
	ListView protocolsListView;
	TextView empty;
	ProtocolCustomAdapter adapter;
	private static String[] FROM={"Title", "ProtocolId", "Stars", "FavoriteFlag"};
	List<Protocol> protocols;
	List<Protocol> foundProtocols;// filled off the UI thread, swapped in by onPostExecute
	DataBaseHelper myDb;
	String searchingFor, searchType, searchIn, searchInCat;
	int categoryId;
	LoadingDialog mLoadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view);

		searchingFor = getIntent().getStringExtra("SearchTerm");
		searchType = getIntent().getStringExtra("SearchType");
		searchIn = getIntent().getStringExtra("SearchIn");
		searchInCat = getIntent().getStringExtra("SearchCategories");
		// A missing categories extra becomes an empty string, so the categories parameter in
		// getProtocols always has a value.
		if(searchInCat == null)
			searchInCat = "";

		findViews();
		setListAdapters();

		// The task starts only after setListAdapters, because onPostExecute relies on adapter and
		// empty already being set.
		new SearchProtocol().execute();
	}

	private void findViews(){
		protocolsListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);


		// The list is created before setListAdapters so the adapter wraps this same instance.
		// onPostExecute refills it in place rather than replacing it.
		protocols=new ArrayList<Protocol>();
	}

	private void setListAdapters(){

		adapter = new ProtocolCustomAdapter(this, R.layout.protocols_list_element, protocols);
		adapter.setSearchTerm(searchingFor);
		adapter.setSearchType(searchType);

		setListAdapter(adapter);
	}
	
	// Posts the search to the server and fills the protocol list; returns "Success", "Disconnect" or "Fail"
	private String getProtocols(){
		String strResponse = "Fail";
		
		ArrayList<BasicNameValuePair> httpParams=new ArrayList<BasicNameValuePair>();
		
		httpParams.add(new BasicNameValuePair("SearchTerm", searchingFor));
		httpParams.add(new BasicNameValuePair("SearchType", searchType));
		httpParams.add(new BasicNameValuePair("SearchCategories", searchInCat));
		
		// A new list is assigned before the try block, so onPostExecute always finds a non-null
		// foundProtocols, even after a failure.
		foundProtocols = new ArrayList<Protocol>();
		try {
			HttpWorkClass httpWork=new HttpWorkClass(Global.SEARCH_PROTOCOL, httpParams);
			
			String result=httpWork.callHttpPost();
			
			// An empty reply is reported as Disconnect. Any other reply is expected to have the
			// shape {"result":[{"Response":..., "SearchResult":[...]}]}.
			if (result.equals("")){
				strResponse = "Disconnect";
				return strResponse;
			}else {
				JSONObject jo=new JSONObject(result);
				JSONArray jarray=(JSONArray) jo.get("result");
				JSONObject jparent=(JSONObject) jarray.get(0);
				
				strResponse = jparent.get("Response").toString();
				
				
				if(strResponse.equals("Success"))
				{
					JSONArray joChild=(JSONArray) jparent.get("SearchResult");
					
					for (int i=0; i<joChild.length(); i++){
						JSONObject child=(JSONObject) joChild.get(i);
				
						// Each entry is parsed in its own try, so a malformed entry is skipped and
						// the other entries are still added.
						try{
							Protocol protocol=new Protocol();
							
							protocol.setProtocolId(Integer.parseInt(child.get("ProtocolId").toString()));
							protocol.setTitle( child.get("Title").toString());
							// Stars are parsed as a float and then truncated, so "3.7" is stored
							// as 3.
							protocol.setStars((int)Float.parseFloat(child.get("Stars").toString()));
							protocol.setFavouriteFlag(false);
							
							foundProtocols.add(protocol);
							
						}catch(Exception ee){
							ee.printStackTrace();}
					}
					
				}
			}
			
		
		}catch(Exception e){
			// Any parse or network exception gives Fail, but entries added before the exception
			// stay in foundProtocols and are still shown.
			strResponse = "Fail";
		}
		
		
		return strResponse;
	}

	private String anyWordsSearchString(String searchingForAnyWords) {

		String[] anyWordSet;
		anyWordSet = searchingForAnyWords.split(" ");

		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < anyWordSet.length; i++) {

			// Each word matches either column. For "a b" this builds "(title like '%a%' or text
			// like '%a%') or (title like '%b%' or text like '%b%') or ".
			builder.append("(title like '%" + anyWordSet[i]
					+ "%' or text like '%" + anyWordSet[i] + "%') or ");
		}

		// Removing the last three characters strips the trailing "or " and leaves a closing ") ".
		// An empty builder would make this delete fail.
		builder.delete((builder.length() - 3), builder.length());
		String whereClause = builder.toString();
		Log.d("aws", whereClause);

		return builder.toString();
	}

	private String allWordsSearchString(String searchingForAllWords) {

		String[] allWordSet;
		allWordSet = searchingForAllWords.split(" ");

		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < allWordSet.length; i++) {

			// The clauses are the same as in anyWordsSearchString, but they are joined with "and",
			// so every word must appear in the title or the text.
			builder.append("(title like '%" + allWordSet[i]
					+ "%' or text like '%" + allWordSet[i] + "%') and ");
		}

		// Removing four characters strips the trailing "and ".
		builder.delete((builder.length() - 4), builder.length());
		String whereClause = builder.toString();
		Log.d("aws", whereClause);

		return builder.toString();
	}
	
	@Override 
	protected void onListItemClick
	(ListView l, View v, int position, long id)
	{

		if(position != -1){
			Intent i = new Intent(this, ProtocolDetailedActivity.class);
			
			// The id is passed as a String extra, not an int.
			String protocolId = "" + protocols.get(position).getProtocolId();
			i.putExtra("ProtocolId", protocolId);
			i.putExtra("SearchTerm",searchingFor);
			i.putExtra("SearchType",searchType);
	
			startActivity(i);
		}
	}
    @Override
    protected void onStart() {
    	super.onStart();
    	// Analytics tracking starts here and is stopped in onStop.
    	EasyTracker.getInstance(this).activityStart(this);
    }
    @Override
    protected void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
    private class SearchProtocol extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before the background work begins.
			mLoadingProgress = new LoadingDialog(ProtocolSearchResults.this);
			mLoadingProgress.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = getProtocols();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is cleared to null after it is dismissed, so a later check will not
			// dismiss it again.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// The list is refilled in place because the adapter holds this same instance.
			protocols.clear();
			protocols.addAll(foundProtocols);
			// A Response value other than Success, Disconnect or Fail shows no toast.
			if(!result.equals("Success")){
				if(result.equals("Disconnect")){
					Toast.makeText(ProtocolSearchResults.this, "Connection Error! Please check your network.", Toast.LENGTH_SHORT).show();
				}
				else if(result.equals("Fail")){
					Toast.makeText(ProtocolSearchResults.this, "Failed to search protocol", Toast.LENGTH_SHORT).show();
				}
			}
			// The message goes into the empty view that findViews looked up, which the list shows
			// when it has no rows.
			if (protocols.size() == 0) {
				empty.setText("No protocols found for the search term");
			}
			adapter.notifyDataSetChanged();
		}
    	
    }
	
}
