/*
 * Presents a search form whose results go to one of three result screens: protocols, videos or
 * discussions. On creation it reads each kind's category names and ids from the local categories
 * table into parallel arrays, and makes a boolean selection array of the same length for each
 * kind. Each category button opens a cached multi-choice dialog, and the dialog ticks entries in
 * the matching selection array. Pressing OK turns the ticked ids into a pipe-joined string stored
 * in a field. The search button reads the term, the lowercased type and the target, then starts
 * the matching results activity with that kind's category string.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;

public class SearchActivity extends Activity implements View.OnClickListener{

	ImageButton searchButton;
	EditText searchTerm;
	Spinner searchType;
	Spinner searchIn;
	Button protocolCategoriesButton;
	Button videoCategoriesButton;
	Button discussionCategoriesButton;
	/**
	 * Each names array is paired by position with the ids array below it: the name at index i is
	 * shown in a dialog, and the id at index i is what gets sent when that entry is ticked.
	 */
	String protocolCategories[];
	String protocolIds[];
	String videoCategories[];
	String videoIds[];
	String forumCategories[];
	String forumIds[];
	/**
	 * Stays null until the matching dialog's OK button is pressed, so a search without opening the
	 * dialog sends a null category extra.
	 */
	String protocolSearchCategories = null;
	String videoSearchCategories = null;
	String forumSearchCategories = null;
	/**
	 * Sized in onCreate to match the names arrays and handed to the dialogs, which write each tick
	 * into them.
	 */
	protected boolean[] protocolSelections;	
	protected boolean[] videoSelections;
	protected boolean[] forumSelections;
	/**
	 * Reassigned by every category query method, each of which opens and closes its own helper.
	 */
	DataBaseHelper myDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.search_page);
		
		// The views must be found before setClickListeners attaches handlers to them.
		findViews();
		setClickListeners();
		
		// All names, ids and selection arrays must be filled here, because onCreateDialog hands
		// them to the dialogs.
		protocolCategories = getProtocolCategories();
		protocolIds = getProtocolIds();
		protocolSelections = new boolean[protocolCategories.length];
		videoCategories = getVideoCategories();
		videoIds = getVideoIds();
		videoSelections = new boolean[videoCategories.length];
		forumCategories = getForumCategories();
		forumIds = getForumIds();
		forumSelections = new boolean[forumCategories.length];
	}

	private void setClickListeners() {
		searchButton.setOnClickListener(this);
		protocolCategoriesButton.setOnClickListener(new ProtButtonClickHandler());
		videoCategoriesButton.setOnClickListener(new VideoButtonClickHandler());
		discussionCategoriesButton.setOnClickListener(new ForumButtonClickHandler());		
	}

	private void findViews() {
		searchTerm = (EditText) findViewById(R.id.search_term);
		searchButton = (ImageButton) findViewById(R.id.search_button);
		searchType = (Spinner) findViewById(R.id.search_type);
		// Starts the type spinner on its third entry.
		searchType.setSelection(2);
		searchIn = (Spinner) findViewById(R.id.search_category);
		protocolCategoriesButton = (Button) findViewById(R.id.search_type_protocol_option);
		videoCategoriesButton = (Button) findViewById(R.id.search_type_videos_option);
		discussionCategoriesButton = (Button) findViewById(R.id.search_type_discussion_option);
	}

	@Override
	public void onClick(View v) {
		// Only the search button uses this listener; the three category buttons have their own
		// handlers.
		switch (v.getId()) {
		case R.id.search_button:
			doSearch();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Converts the query result to an array because setMultiChoiceItems takes an array of labels.
	 */
	private String[] getProtocolCategories() {
		ArrayList<String> protArray = getProtCats();
		return protArray.toArray(new String[protArray.size()]);
	}
	
	private String[] getProtocolIds() {
		ArrayList<String> protIds = getProtIds();
		return protIds.toArray(new String[protIds.size()]);
	}
	
	private String[] getVideoIds() {
		ArrayList<String> videoIds = getVidIds();
		return videoIds.toArray(new String[videoIds.size()]);
	}

	private String[] getVideoCategories() {
		ArrayList<String> videoArray = getVidCats();
		return videoArray.toArray(new String[videoArray.size()]);
	}
	
	private String[] getForumIds() {
		ArrayList<String> forumIds = getFrIds();
		return forumIds.toArray(new String[forumIds.size()]);
	}
	
	private String[] getForumCategories() {
		ArrayList<String> forumArray = getForumCats();
		return forumArray.toArray(new String[forumArray.size()]);
	}
	
	/**
	 * Reads the form and starts at most one results activity, chosen by a case-insensitive match
	 * on the "search in" spinner text.
	 */
	private void doSearch() {
		String searchingFor = searchTerm.getText().toString();
		String type = searchType.getSelectedItem().toString();
		// The type is sent lowercased, whatever case the spinner entry uses.
		type = type.toLowerCase();
		String searchInType = searchIn.getSelectedItem().toString();
		Log.d("search", "searching for " + searchingFor + " with constraints = " + type + " in " + searchInType);
		// These three checks are independent, but only one can match because the texts differ; any
		// other spinner text starts nothing.
		if (searchInType.equalsIgnoreCase("protocols")) {
			Intent intent = new Intent(this, ProtocolSearchResults.class);
			intent.putExtra("SearchTerm", searchingFor);
			intent.putExtra("SearchType", type);
			intent.putExtra("SearchIn", searchInType);
			// Sends null if the protocol dialog's OK was never pressed, and an empty string if OK
			// was pressed with nothing ticked.
			intent.putExtra("SearchCategories", protocolSearchCategories);
			startActivity(intent);
		}
		if (searchInType.equalsIgnoreCase("Videos")) {
			Intent intent = new Intent(this, VideoSearchResults.class);
			intent.putExtra("SearchTerm", searchingFor);
			intent.putExtra("SearchType", type);
			intent.putExtra("SearchIn", searchInType);
			intent.putExtra("SearchCategories", videoSearchCategories);
			startActivity(intent);
		}
		if (searchInType.equalsIgnoreCase("Discussions")) {
			Intent intent = new Intent(this, DiscussionSearchResults.class);
			intent.putExtra("SearchTerm", searchingFor);
			intent.putExtra("SearchType", type);
			intent.putExtra("SearchIn", searchInType);
			intent.putExtra("SearchCategories", forumSearchCategories);
			startActivity(intent);
		}
		
	}

	/**
	 * Get categories from local DB
	 */
	public ArrayList<String> getProtCats(){
		// Opens a fresh helper, reads every row into a list, then closes the database and the
		// helper; the other query methods follow the same pattern.
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db=myDb.getReadableDatabase();
		// Excludes category id 1. getProtIds uses the same filter so that names and ids line up by
		// position.
		Cursor cursor=db.rawQuery("select name from categories where categorytype = 'Protocol' and categoryid !=1",null);
		ArrayList<String> protCats = new ArrayList<String>();
		while (cursor.moveToNext()) {
			protCats.add(cursor.getString(0));
		}
		// Hands the already-read cursor to the activity to manage before the database is closed.
		startManagingCursor(cursor);
		db.close();
		myDb.close();
		return protCats;
	}
	
	/**
	 * Get category ids from local db
	 */
	public ArrayList<String> getProtIds(){
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db=myDb.getReadableDatabase();
		Cursor cursor=db.rawQuery("select categoryid from categories where categorytype = 'Protocol' and categoryid !=1",null);
		ArrayList<String> protids = new ArrayList<String>();
		while (cursor.moveToNext()) {
			protids.add(cursor.getString(0));
		}
		startManagingCursor(cursor);
		db.close();
		myDb.close();
		return protids;
	}
	
	/**
	 * Fetch video categories from local DB
	 */
	private ArrayList<String> getVidCats(){
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db=myDb.getReadableDatabase();
		Cursor cursor=db.rawQuery("select name from categories where categorytype = 'Video'",null);
		ArrayList<String> vidCats = new ArrayList<String>();
		while (cursor.moveToNext()) {
			vidCats.add(cursor.getString(0));
		}
		startManagingCursor(cursor);
		db.close();
		myDb.close();
		return vidCats;
	}
	
	/**
	 * Fetch video category IDs from local DB
	 */
	private ArrayList<String> getVidIds(){
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db=myDb.getReadableDatabase();
		Cursor cursor=db.rawQuery("select categoryid from categories where categorytype = 'Video'",null);
		ArrayList<String> vidCats = new ArrayList<String>();
		while (cursor.moveToNext()) {
			vidCats.add(cursor.getString(0));
		}
		startManagingCursor(cursor);
		db.close();
		myDb.close();
		return vidCats;
	}
	
	/**
	 * Fetch forum categories from local DB
	 */
	private ArrayList<String> getForumCats(){
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db=myDb.getReadableDatabase();
		// Takes only Topics categories with a nonzero parentid; getFrIds applies the same filter
		// for the matching ids.
		Cursor cursor=db.rawQuery("select name from categories where categorytype = 'Topics' and parentid != 0",null);
		ArrayList<String> forumCats = new ArrayList<String>();
		while (cursor.moveToNext()) {
			forumCats.add(cursor.getString(0));
		}
		startManagingCursor(cursor);
		db.close();
		myDb.close();
		return forumCats;
	}
	
	/**
	 * Fetch forum categories ids from local DB
	 */
	private ArrayList<String> getFrIds(){
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db=myDb.getReadableDatabase();
		Cursor cursor=db.rawQuery("select categoryId from categories where categorytype = 'Topics' and parentid != 0",null);
		ArrayList<String> forumCats = new ArrayList<String>();
		while (cursor.moveToNext()) {
			forumCats.add(cursor.getString(0));
		}
		startManagingCursor(cursor);
		db.close();
		myDb.close();
		return forumCats;
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			AlertDialog.Builder protCatsBuilder = new AlertDialog.Builder(this)
			.setTitle("Protocol Categories")
			.setMultiChoiceItems(protocolCategories, protocolSelections, new ProtocolDialogSelectionClickHandler())
			.setPositiveButton("OK", new ProtocolDialogButtonClickHandler());
			dialog = protCatsBuilder.create();
			break;
		case 1:
			AlertDialog.Builder vidCatsBuilder = new AlertDialog.Builder(this)
			.setTitle("Video Categories")
			.setMultiChoiceItems(videoCategories, videoSelections, new VideoDialogSelectionClickHandler())
			.setPositiveButton("OK", new VideoDialogButtonClickHandler());
			dialog = vidCatsBuilder.create();
			break;
		case 2:
			AlertDialog.Builder forumCatsBuilder = new AlertDialog.Builder(this)
			.setTitle("Discussion Categories")
			.setMultiChoiceItems(forumCategories, forumSelections, new ForumDialogSelectionClickHandler())
			.setPositiveButton("OK", new ForumDialogButtonClickHandler());
			dialog = forumCatsBuilder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Only the positive button rebuilds the protocol category string from the current ticks.
	 */
	public class ProtocolDialogButtonClickHandler implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick( DialogInterface dialog, int clicked )
		{
			switch( clicked )
			{
			case DialogInterface.BUTTON_POSITIVE:
				protocolSearchCategories = printSelectedProtCats();
				break;
			}
		}
	}

	/**
	 * Left empty because the dialog itself updates the selection array.
	 */
	public class ProtocolDialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	{
		public void onClick( DialogInterface dialog, int clicked, boolean selected )
		{
		}
	}
	
	public class VideoDialogButtonClickHandler implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick( DialogInterface dialog, int clicked )
		{
			switch( clicked )
			{
			case DialogInterface.BUTTON_POSITIVE:
				videoSearchCategories = printSelectedVidCats();
				break;
			}
		}
	}

	public class VideoDialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	{
		public void onClick( DialogInterface dialog, int clicked, boolean selected )
		{
		}
	}
	
	public class ForumDialogButtonClickHandler implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick( DialogInterface dialog, int clicked )
		{
			switch( clicked )
			{
			case DialogInterface.BUTTON_POSITIVE:
				forumSearchCategories = printSelectedForumCats();
				break;
			}
		}
	}

	public class ForumDialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	{
		public void onClick( DialogInterface dialog, int clicked, boolean selected )
		{
		}
	}
	
	/**
	 * Opens dialog 0; the video and forum handlers below open dialogs 1 and 2.
	 */
	public class ProtButtonClickHandler implements View.OnClickListener{
		@Override
		public void onClick(View view) {
				showDialog(0);	
		}
	}
	
	public class VideoButtonClickHandler implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			showDialog(1);
			
		}
		
	}

	public class ForumButtonClickHandler implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			showDialog(2);
		}	
	}

	
	/**
	 * Joins the ids of ticked entries with "|". For example, ids 3, 5 and 8 with ticks true,
	 * false, true give "3|8|", which is trimmed to "3|8".
	 */
	public String printSelectedProtCats() {
		StringBuilder selectedProtocolsBuilder = new StringBuilder();
		for(int i=0; i<protocolCategories.length; i++) {
			if(protocolSelections[i] == true) {
				selectedProtocolsBuilder.append(protocolIds[i] + "|");
			}
		}
		// When nothing is ticked the builder is empty, so there is no trailing bar to remove and
		// the result is "".
		if(selectedProtocolsBuilder.length() > 0)
			selectedProtocolsBuilder.deleteCharAt(selectedProtocolsBuilder.length()-1); //delete trailing | character
		String selectedProtocols = selectedProtocolsBuilder.toString();
		return selectedProtocols;
	}
	
	public String printSelectedVidCats() {
		StringBuilder selectedVideosBuilder = new StringBuilder();
		for(int i=0; i<videoCategories.length; i++) {
			if(videoSelections[i] == true) {
				selectedVideosBuilder.append(videoIds[i] + "|");
			}
		}
		if(selectedVideosBuilder.length() > 0)
			selectedVideosBuilder.deleteCharAt(selectedVideosBuilder.length()-1); //delete trailing | character
		String selectedVideos = selectedVideosBuilder.toString();
		return selectedVideos;
	}
	
	public String printSelectedForumCats() {
		StringBuilder selectedForumsBuilder = new StringBuilder();
		for(int i=0; i<forumCategories.length; i++) {
			if(forumSelections[i] == true) {
				selectedForumsBuilder.append(forumIds[i] + "|");
			}
		}
		if(selectedForumsBuilder.length() > 0)
			selectedForumsBuilder.deleteCharAt(selectedForumsBuilder.length()-1); //delete trailing | character
		String selectedForums = selectedForumsBuilder.toString();
		return selectedForums;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
