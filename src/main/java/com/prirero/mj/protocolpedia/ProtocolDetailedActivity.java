/*
 * Shows one protocol fetched from the server by the id passed in the launching Intent, optionally
 * highlighting a search term, and lets the user add it to or remove it from their server-side
 * favourites. onCreate starts background tasks: a favourite lookup when a session id exists, then
 * a content fetch. When the fetch finishes, showProtocolData runs on the UI thread and draws the
 * fields that getProtocolData filled on the worker thread. The favourite toggle sends the opposite
 * of the current favourite field and flips that field only after the server answers Success.
 * Without a session the toggle opens the login screen, and both requests are made again on return.
 * Each calculator button opens a separate calculator screen.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;
import com.prirero.mj.protocolpedia.util.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolDetailedActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = ProtocolDetailedActivity.class.getSimpleName();
	
	/**
	 * Protocol id as received in the "ProtocolId" string extra; it is sent as-is in the content,
	 * favourite lookup and favourite change requests.
	 */
	String protId;
	
	TextView title;
	TextView credit;
	TextView numReviews;
	ImageView stars;
	TextView content;
	
	LoadingDialog mLoadingProgress;

	Button dilution, molarity, oligo, pcr;
	
	DataBaseHelper myDb;
	Cursor localCursor;
	
	/**
	 * Holds the raw server reply of the last favourite change, such as "Success" or "Fail".
	 */
	String favoriteFlagString = "false";
	/**
	 * Either "Add" or "Remove", set by setFavouriteFlag just before the change request is sent.
	 */
	String changeValue;
	
	ImageButton favFlagButton;
	TextView favDesc;
	
	String searchFor, searchType;
	
	/**
	 * Current favourite state: starts from the "Favourite" extra (false if absent), may be
	 * overwritten by getFavouriteBoolean on a worker thread, and is flipped after a successful
	 * change.
	 */
	boolean favourite;
	
	// Vertical LinearLayout as container
	LinearLayout barHolder;
	
	ProgressBar bar;
	TextView loading;
	
	// Vars for queries
	String titleText;
	String creditText;
	String numReviewsText;
	/**
	 * Drawable resource id looked up from the star rating, or 0 when no drawable of that name
	 * exists, as getIdentifier returns 0 for unknown names.
	 */
	int starId;
	String contentText; 
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		protId = getIntent().getStringExtra("ProtocolId");
		searchFor = getIntent().getStringExtra("SearchTerm");
		searchType = getIntent().getStringExtra("SearchType");
		
		// A missing search term becomes empty, which showProtocolData treats as no highlighting; a
		// missing search type defaults to "exact phrase".
		if(searchFor == null)
			searchFor = "";
		
		if(searchType == null)
			searchType = "exact phrase";
		
		// Get Favourite Status BOOLEAN
		favourite = getIntent().getBooleanExtra("Favourite", false);
		
		// The layout must be set before findViews, or every findViewById call returns null.
		setContentView(R.layout.protocol_detailed_view);
		
		findViews();
		setClickHandlers();
		
		// get favorite flag value
		if(RemoteServiceImpl.getInstance().getSessionId() != null)
			new GetFavouriteBoolean().execute();
		
        // get data to show
		new GetProtocolDataTask().execute();
	}

	private void setClickHandlers() {
		dilution.setOnClickListener(this);
		molarity.setOnClickListener(this);
		oligo.setOnClickListener(this);
		pcr.setOnClickListener(this);
	}

    // presents protocol data
	private void showProtocolData() {
		this.setTitle(titleText);
		// With a non-empty search term, both title and content go through
		// Utils.getHighlightedString; otherwise the title is set plainly and the content is parsed
		// as HTML.
		if(searchFor != null && !searchFor.equals("")) {
			title.setText(Utils.getHighlightedString(titleText, searchFor, searchType));
			
			// Setting very long text can throw here; the content is then cleared and a toast is
			// shown instead of letting the exception end the screen.
			try
			{
				content.setText(Utils.getHighlightedString(contentText, searchFor, searchType));
			}
			catch(Exception e)
			{
				content.setText("");
				Toast.makeText(this, "Cannot show content because it is too long. It is Android Version Bug", Toast.LENGTH_SHORT).show();
			}
		} else {
			title.setText(titleText);
			
			try
			{
				content.setText(Html.fromHtml(contentText));
			}
			catch(Exception e)
			{
				content.setText("");
				Toast.makeText(this, "Cannot show content because it is too long. It is Android Version Bug", Toast.LENGTH_SHORT).show();
			}
		}
		
		credit.setText(creditText);
		numReviews.setText(numReviewsText);
		stars.setImageResource(starId);
		// LinkMovementMethod makes links inside the content text clickable.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		
		// show favorite flag
		favFlagButton.setImageResource(favourite ? R.drawable.fav_yes : R.drawable.fav_no);
		
		// The description names the action the next press would take, so it states the opposite of
		// the current favourite state.
		if(!favourite)
			favDesc.setText("Click this button to add this protocol to your favourites list. You must be logged in to do so");
		else
			favDesc.setText("Click this button to remove this protocol from your favourites list. You must be logged in to do so");
		
	}
	
	/*
	 * It will retrieve selected protocol data from web server and store them
	 * in the text fields. 
	 * 
	 * @return  return result
	 * 				"Success" : successful transaction 
	 * 				"Disconnect" : disconnected from network
	 * 				"Fail" : operation failed. 
	 */
	private String getProtocolData() {
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		String url = Global.GET_PROTOCOL_CONTENT;

		Log.d(TAG, "ProtocolId = " + protId);

		postData.add(new BasicNameValuePair("ProtocolId", protId));
		// Starts as "Fail" so any exception below leaves that value; otherwise the server's own
		// result string is returned, which may be a value other than the three listed above.
		String strResponse = "Fail";
		try {
			HttpWorkClass httpworker = new HttpWorkClass(url, postData);
			String data = httpworker.callHttpPost();
			// An empty body from callHttpPost is read as no network connection.
			if (data.equals("")) {

				strResponse = "Disconnect";
			} else {
				JSONObject obj = new JSONObject(data);
				strResponse = obj.getString("result");
				if (strResponse.equals("Success")) {
					// Only the first element of the "Protocol" array is used.
					obj = (JSONObject) ((JSONArray) obj.get("Protocol"))
							.get(0);
					if (obj != null) {
						try {
							// These fields are written on the worker thread and are read only by
							// showProtocolData, after onPostExecute receives Success.
							titleText = obj.get("Title").toString();
							creditText = obj.get("Credit").toString();
							numReviewsText = obj.get("NumberOfReviews").toString();
							// The drawable name is "stars" plus the first character of the rating
							// text, e.g. Stars "3.5" gives "stars3"; an empty rating or a missing
							// key throws and turns the result into "Fail".
							starId = this.getResources().getIdentifier("stars" + obj.get("Stars").toString().substring(0, 1), "drawable", "com.prirero.mj.protocolpedia");
							contentText = obj.get("Text").toString();
						} catch (Exception e) {
							e.printStackTrace();
							strResponse = "Fail";
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				strResponse = "Fail";
			} catch (Exception ex) {
			}
		}
		return strResponse;
	}
	
	/*
	 * Establish associations between program and XML interface buttons.
	 */
	private void findViews() {
		dilution = (Button)findViewById(R.id.protocol_dilution_button);
		molarity = (Button)findViewById(R.id.protocol_molarity_button);
		oligo = (Button)findViewById(R.id.protocol_oligo_button);
		pcr = (Button)findViewById(R.id.protocol_pcr_button);
				
		title = (TextView)findViewById(R.id.protocol_detail_title);
		credit = (TextView)findViewById(R.id.protocol_detail_credit);
		numReviews = (TextView)findViewById(R.id.protocol_detail_numreviews);
		
		stars = (ImageView)findViewById(R.id.protocol_detail_stars);
		
		content = (TextView)findViewById(R.id.protocol_detail_content);
		
		favFlagButton = (ImageButton)findViewById(R.id.fav_flag_button);
		
		favDesc = (TextView)findViewById(R.id.fav_desc);
		 
		 barHolder = (LinearLayout)findViewById(R.id.barholder);
		 
		 bar = new ProgressBar(this);
		 loading = new TextView(this);
	}

	/*
	 * Occurs on any corresponding event of any of the Buttons in the interface. It decides the next
	 * activity following user press that button.
	 */
	public void onClick(View v) {
    	switch(v.getId()) {
    	case R.id.protocol_dilution_button:
    		this.startActivity(new Intent(this, DilutionCalculator.class));
    		break;
    	case R.id.protocol_molarity_button:
    		this.startActivity(new Intent(this, MolarityCalculator.class));
    		break;
    	case R.id.protocol_oligo_button:
    		this.startActivity(new Intent(this, OligoCalculator.class));
    		break;
    	case R.id.protocol_pcr_button:
    		this.startActivity(new Intent(this, PcrCalculator.class));
    		break;
    	}
    }
	
	/**
	 * Asks for the opposite of the current state: "Remove" when favourite is true, "Add"
	 * otherwise. With a session id the change goes to ChangeFavoriteFlag together with the user
	 * name; without one, the login screen opens with request code 1 and onActivityResult reloads
	 * afterwards.
	 */
	public void setFavouriteFlag(View v) {
		// for now, just flip it
		changeValue = this.favourite ? "Remove" : "Add";
		
		if(RemoteServiceImpl.getInstance().getSessionId() != null)
			new ChangeFavoriteFlag().execute(changeValue, protId, RemoteServiceImpl.getInstance().getUser_name());
		else {
			Intent login = new Intent(this, LoginActivity.class);
			startActivityForResult(login, 1);
		}
	}
	
	/**
	 * Runs for any request and result code, including a cancelled login; both the favourite lookup
	 * and the content fetch start again, without the session check that onCreate uses.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		new GetFavouriteBoolean().execute();
		
		new GetProtocolDataTask().execute();
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts UserName, ProtocolId and Change, then returns the "Response" of the first object in
	 * the reply's "result" array; an empty body gives "Disconnect", and any exception keeps
	 * "Fail".
	 */
	public String updateFavorite(String change, String protocolId, String userName) {
		final String FVFLG_URL = Global.CHANGE_FAVORITE;
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();

		postData.add(new BasicNameValuePair("UserName", userName));
		postData.add(new BasicNameValuePair("ProtocolId", protocolId));
		postData.add(new BasicNameValuePair("Change", change));
		
		Log.d("Send Protocol Id", protocolId);
		
		String strResponse = "Fail";

		try {
			HttpWorkClass httpworker = new HttpWorkClass(FVFLG_URL, postData);
			String data = httpworker.callHttpPost();
			if (data.equals("")) {
				strResponse = "Disconnect";
			} else {
				JSONObject obj = new JSONObject(data);
				obj = (JSONObject) ((JSONArray)obj.get("result")).get(0);
				strResponse = obj.get("Response").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}
	
	// get favourite flag
	private String getFavouriteBoolean()
	{
		// Runs on a worker thread and writes the favourite field directly; GetFavouriteBoolean has
		// no onPostExecute, so the returned status is discarded and the button shows the new value
		// the next time showProtocolData runs.
		final String GET_BOOL_URL = Global.GET_FAVORITE_BY_USER;
		
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		
		postData.add(new BasicNameValuePair("UserName", RemoteServiceImpl.getInstance().getUser_name()));
		postData.add(new BasicNameValuePair("ProtocolId", protId));
		String strResponse;
		
		try {
			HttpWorkClass httpworker = new HttpWorkClass(GET_BOOL_URL, postData);
			String data = httpworker.callHttpPost();
			Log.d("Favourite", data);
			if (data.equals("")) {
				strResponse = "Disconnect";
			} else {
				JSONObject obj = new JSONObject(data);
				obj = (JSONObject) ((JSONArray)obj.get("result")).get(0);
				strResponse = obj.get("Response").toString();
				// Boolean.valueOf gives true only for the text "true" in any letter case; any
				// other value sets favourite to false.
				favourite = Boolean.valueOf(obj.get("Favourite").toString());
			}
		} catch (Exception e) {
			strResponse = "Fail";
		}
		return strResponse;
		
	}
	
	/**
	 * Sets the favoriteflag column of the local protocols row whose ProtocolId equals protId; no
	 * row changes if that id is not stored. Both the database and the helper are closed
	 * afterwards.
	 */
	private void dbUpdateCall(String favoriteFlag)
	{
		Log.d("dbupdt", "favoriteflag is set to " + favoriteFlag);
		
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db = myDb.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("favoriteflag", favoriteFlag);
		db.update("protocols",
						cv,
						"ProtocolId = ?",
						new String[] { protId });
		
		db.close();
		myDb.close();
	}

	/* *********************************************************************************
	 *************************** ASYNCTASKS ******************************************
	 * *********************************************************************************
	 */
	
	private class GetFavouriteBoolean extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params) {
			return getFavouriteBoolean();
		}
		
	}
	
	// changes favorite flag on server
	private class ChangeFavoriteFlag extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingProgress = new LoadingDialog(ProtocolDetailedActivity.this);
			mLoadingProgress.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The params are the change, the protocol id and the user name, in the order
			// setFavouriteFlag passes them.
			return updateFavorite(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			favoriteFlagString = result;
			
			// The comparison ignores case; any other reply, including "Disconnect" and "Fail",
			// leaves favourite unchanged and shows a toast.
			if(!result.equalsIgnoreCase("Success"))
				Toast.makeText(ProtocolDetailedActivity.this, "Update favourite flag failed. Please try later", Toast.LENGTH_SHORT).show();
			else
			{
				// flip the flag and update the button
				favourite = !favourite ? true : false;
					favFlagButton.setImageResource(favourite ? R.drawable.fav_yes : R.drawable.fav_no);
			
					if(!favourite)
						favDesc.setText("Click this button to add this protocol to your favourites list. You must be logged in to do so");
					else
						favDesc.setText("Click this button to remove this protocol from your favourites list. You must be logged in to do so");
				
					// Sets FavoriteProtocolsList's static needUpdate flag after each successful
					// change.
					FavoriteProtocolsList.needUpdate = true;
			}
			
		}
		
	}
	
	private class GetProtocolDataTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mLoadingProgress = new LoadingDialog(ProtocolDetailedActivity.this);
			mLoadingProgress.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return getProtocolData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}

			// A result other than the three known strings shows no message and leaves the views
			// unchanged.
			if (result.equals("Success")) {
				showProtocolData();
			} else if (result.equals("Disconnect")) {
				Toast.makeText(ProtocolDetailedActivity.this,
						"Connection Error! Please check your network.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Fail")) {
				Toast.makeText(ProtocolDetailedActivity.this,
						"Failed to get protocol content",
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// EasyTracker activityStart and activityStop are paired across onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	
}
