/*
 * Searches forum discussions on the server and lists the matches. onCreate reads the search term,
 * search type, scope and category filter from the intent, binds a DiscussionThreadAdapter to the
 * discussionElements list and starts the DiscussionSearch task. That task shows a loading dialog,
 * runs getDiscussionThreadElements off the UI thread and then copies foundElements into the bound
 * list. doForumSearch, anyWordsSearchString and allWordsSearchString build an SQL WHERE clause in
 * the WHERE field for the same three search types. showDiscussions binds a Cursor to the list
 * through a SimpleCursorAdapter. Start and stop are reported to Google Analytics.
 */
package com.prirero.mj.protocolpedia;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.adapters.DiscussionThreadAdapter;
import com.prirero.mj.protocolpedia.domain.DiscussionElement;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DiscussionSearchResults extends ListActivity{
	private static String[] FROM = {"Subject", 
		"SubmittedBy", 
		"SubmittedDate", 
		"NumberOfHits",
		"MessageText"};
	ListView threadListView;
	TextView empty;
	String searchingFor, searchType, searchInCat, searchIn;
	String WHERE="";
	DataBaseHelper myDb;
	DiscussionThreadAdapter adapter;
	List<DiscussionElement> discussionElements;
	List<DiscussionElement> foundElements;// filled off the UI thread, swapped in by onPostExecute
	LoadingDialog mLoadingProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		searchingFor = getIntent().getStringExtra("SearchTerm");
		searchType = getIntent().getStringExtra("SearchType");
		searchIn = getIntent().getStringExtra("SearchIn");
		searchInCat = getIntent().getStringExtra("SearchCategories");
		// A missing category filter becomes an empty string so it can be posted as a parameter and
		// compared in doForumSearch.
		if(searchInCat==null){
			searchInCat="";
		}
		findViews();
		setListAdapters();
		new DiscussionSearch().execute();
		
	}
	private void findViews() {
		threadListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		discussionElements=new ArrayList<DiscussionElement>();
	}

	private void setListAdapters() {
		// The term and search type are passed along with the list that onPostExecute refills.
		adapter = new DiscussionThreadAdapter(this,
				R.layout.discussion_thread_element, discussionElements,searchingFor, searchType);
		setListAdapter(adapter);
	}
	/**
	 * Chooses the clause by type, ignoring case, and a type matching none of the three leaves
	 * WHERE unchanged. An empty searchInCat, or one equal to " )", means no category restriction.
	 * Otherwise searchInCat is appended right after the categorytype = 'Topics' condition inside
	 * the subquery that limits categoryid.
	 */
	private void doForumSearch(String searchingFor, String type){
		
		
		if(type.equalsIgnoreCase("exact phrase")){            

			if (searchInCat == null || searchInCat.equals("") || searchInCat.equals(" )")) {
			WHERE = "Subject"
					+ " like '%" + searchingFor + "%' or "
					+ "MessageText" + " like '%"
					+ searchingFor + "%'";
			} else {
				WHERE = "categoryid"
						+ " in (select "
						+ "categoryid"
						+ " from "
						+ "categories"
						+ " where "
						+ "categorytype"
						+ " = 'Topics' "
						+ searchInCat
						+ ")"
						+ "and ("
						+ "subject"
						+ " like '%"
						+ searchingFor
						+ "%' or "
						+ "messagetext"
						+ " like '%"
						+ searchingFor
						+ "%')";
			}
		}
		if(type.equalsIgnoreCase("all words")){
			String allWordSearch = allWordsSearchString(searchingFor);

			if (searchInCat == null || searchInCat.equals("") || searchInCat.equals(" )")) {
			WHERE = allWordSearch;
			} else {
				WHERE = "categoryid"
						+ " in (select "
						+ "categoryid"
						+ " from "
						+ "categories"
						+ " where "
						+ "categorytype"
						+ " = 'Topics' "
						+ searchInCat
						+ ") and ("
						+ allWordSearch
						+ ")";
			}
		}
		if(type.equalsIgnoreCase("any words")){
			String anyWordSearch = anyWordsSearchString(searchingFor);

			if (searchInCat == null || searchInCat.equals("") || searchInCat.equals(" )")) {
			WHERE = anyWordSearch;
			} else {
				WHERE = "categoryid"
						+ " in (select "
						+ "categoryid"
						+ " from "
						+ "categories"
						+ " where "
						+ "categorytype"
						+ " = 'Topics' "
						+ searchInCat
						+ ") and ("
						+ anyWordSearch
						+ ")";
			}
		}
	}
	private void showDiscussions(Cursor cursor){
		String[] FROM = { "Subject",
							"SubmittedBy",
							"SubmittedDate",
							"NumberOfHits",
							"MessageText",
							"_id"};
		int[] TO = { R.id.discussion_thread_subject,
						R.id.discussion_thread_submitted_by,
						R.id.discussion_thread_submitted_date,
						R.id.discussion_thread_numhits, R.id.discussion_thread_message };
		// CursorAdapter requires the cursor to have an _id column, which is why FROM lists it.
		// This call replaces the DiscussionThreadAdapter installed in onCreate and scrolls back to
		// the first row.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.discussion_thread_element, cursor, FROM, TO);
		setListAdapter(adapter);
		setSelection(0);
	}
	
private String anyWordsSearchString(String searchingForAnyWords) {
		// Splits on single spaces, so repeated spaces yield empty words that become '%%' patterns
		// matching any non-null text. Each word adds "(Subject like '%w%' or MessageText like
		// '%w%') or ", and deleting the last three characters removes "or " but leaves a trailing
		// space. Example: "a b" gives "(Subject like '%a%' or MessageText like '%a%') or (Subject
		// like '%b%' or MessageText like '%b%') ".
		String[] anyWordSet = searchingForAnyWords.split(" ");
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<anyWordSet.length;i++){
			builder.append("("+"Subject"+" like '%"+anyWordSet[i]
					+"%' or "+"MessageText"+" like '%"+anyWordSet[i]
					+"%') or ");
		}
		builder.delete(builder.length()-3, builder.length());
		String whereClause = builder.toString();
		Log.d("aws", whereClause);
		return whereClause;
	}
private String allWordsSearchString(String searchingForAllWords) {
		String[] allWordSet = searchingForAllWords.split(" ");
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<allWordSet.length;i++){
			builder.append("("+"Subject"+" like '%"+allWordSet[i]
					+"%' or "+"MessageText"+" like '%"+allWordSet[i]
					+"%') and ");
		}
		// Same shape as anyWordsSearchString but joined by " and ", so every word must appear in
		// the subject or the message. Deleting four characters drops "and " and keeps the trailing
		// space. An empty input still yields one '%%' group.
		builder.delete(builder.length()-4, builder.length());
		String whereClause = builder.toString();
		Log.d("aws", whereClause);
		return whereClause;
	}
/**
 * Runs on the background thread. Posts the term, type and categories to the search endpoint and
 * parses the reply with json-simple, expecting result[0] to hold Response and, on "Success", a
 * SearchResult array. Returns "Disconnect" for an empty body, "Fail" for any exception while
 * posting or parsing, and otherwise the Response string.
 */
public String getDiscussionThreadElements(){
	ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
	httpParams.add(new BasicNameValuePair("SearchTerm",searchingFor));
	httpParams.add(new BasicNameValuePair("SearchType",searchType));
	httpParams.add(new BasicNameValuePair("SearchCategories",searchInCat));
	foundElements = new ArrayList<DiscussionElement>();
	String strResponse="";
	try {
		String content =new HttpWorkClass(Global.SEARCH_TOPIC,httpParams).callHttpPost();
		if(content.equals("")){
			strResponse="Disconnect";
		}else{
			JSONObject jobject = (JSONObject) JSONValue.parse(content);
			
			JSONArray resultArray = (JSONArray) jobject.get("result");
			JSONObject resultObject = (JSONObject) resultArray.get(0);
			
			strResponse = resultObject.get("Response").toString();
			if(strResponse.equals("Success")){
			
			JSONArray jsonArray=(JSONArray) resultObject.get("SearchResult");
			for(int i=0;i<jsonArray.size();i++){
				JSONObject obj = (JSONObject) jsonArray.get(i);
				// An entry missing any of the five fields is skipped alone; the rest are still
				// collected.
				try {
					 DiscussionElement discussionElement=new DiscussionElement();
					 discussionElement.setMessage(obj.get("Message").toString());
					 discussionElement.setNumberOfHits(obj.get("NumberOfHits").toString());
					 discussionElement.setSubject(obj.get("Subject").toString());
					 discussionElement.setSubmittedBy(obj.get("SubmittedBy").toString());
					 discussionElement.setSubmittedDate(obj.get("SubmittedDate").toString());
					 foundElements.add(discussionElement);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
			
			
		}
		
	} catch (Exception e) {
		return "Fail";
	}
	return strResponse;
	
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
	private class DiscussionSearch extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			mLoadingProgress = new LoadingDialog(DiscussionSearchResults.this);
			mLoadingProgress.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			return getDiscussionThreadElements();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// Replacing the contents of discussionElements, rather than the reference, keeps the
			// adapter pointing at the list it was built with.
			discussionElements.clear();
			discussionElements.addAll(foundElements);
			if (result.equals("Success")) {
				
			} else if (result.equals("Disconnect")) {
				Toast.makeText(DiscussionSearchResults.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(DiscussionSearchResults.this, "Failed to search discussions",
						Toast.LENGTH_SHORT).show();
			}
			if(discussionElements.size()==0){
				empty.setText("No discussions in this forum");
			}
			adapter.notifyDataSetChanged();
		}

	}

}
