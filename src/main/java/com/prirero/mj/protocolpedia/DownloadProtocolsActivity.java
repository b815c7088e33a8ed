package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.DownloadHelper;

import java.io.File;

/**
 * Class that helps us downloading all the information from the JSON and saving
 * it to sqlite
 * 
 */
public class DownloadProtocolsActivity extends Activity implements Runnable {
	SharedPreferences myPrefs;
	SharedPreferences.Editor myPrefsEditor;
	NotificationManager mNotificationManager;
	Notification notifyDetails;
	RemoteServiceImpl service;
	ProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_protocols_activity);// sets the download
		// protocols file in the layout
		setTitle("Download Protocols");
		setNotifications();
		myPrefs = getSharedPreferences("myData", MODE_PRIVATE);// creates a way to read from a file
		service = RemoteServiceImpl.getInstance();// get instance
	}

	/**
	 * method that is invoked when someone presses the cancel button; it just
	 * closes this screen
	 * 
	 * @param view
	 */
	public void cancel(View view) {
		finish();
	}

	/**
	 * method that helps us with setting up notifications when the download is
	 * done
	 * 
	 */
	private void setNotifications() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);// instantiates
																							// a
																							// notification
																							// service
		notifyDetails = new Notification(R.drawable.icon, "New Alert, Click Me!", System.currentTimeMillis());// creates
																												// a
																												// notification
																												// that
																												// is
																												// associated
																												// with
																												// the
																												// launcher
																												// icon
		Context context = getApplicationContext();
		CharSequence contentTitle = "Protocolpedia Alert";
		CharSequence contentText = "All data has been downloaded.";
		Intent notifyIntent = new Intent();// create an intent
		notifyIntent.setComponent(new ComponentName("com.prirero.mj.protocolpedia",
				"com.prirero.mj.protocolpedia.Main"));// set where u want to go
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent,
				0);// create a pending intent
		notifyDetails.defaults = Notification.DEFAULT_ALL;// sets defaults like
															// lights etc
		notifyDetails.setLatestEventInfo(context, contentTitle, contentText,
				intent);// notifyDetails is the notification; this just passes
		// all the variables to it
	}

	/**
	 * closes this screen and starts the download on a background thread
	 */
	public void onClick(View view) {
		finish();// close this interface
		Thread thread = new Thread(this);
		thread.start();// what happens here is once u press the download button
		// this will be finished and then it will call
		// run(); that will be threaded(??) so u will be
		// able to do the rest of the other stuff
	}

	/**
	 * deletes the local database and downloads a new one; if that download is
	 * too small every table is fetched from the service instead. Then the
	 * images are downloaded.
	 */
	@Override
	public void run() {
		myPrefsEditor = myPrefs.edit();
		myPrefsEditor.putString("download status", "loading data");// key value
																	// pairs
																	// that can
																	// be read
																	// later on
																	// by other
																	// parts
		myPrefsEditor.putString("error", "no error");
		myPrefsEditor.commit();
		File file = getDatabasePath("protocolpedia.db");
		file.delete();// delete the old database
		DownloadHelper download = new DownloadHelper(this);
		download.downloadDatabase();
		// a database this small is treated as a failed download
		if (file.length() <= 12290L) {
			try
			{
				service.getCategories(getBaseContext());
				Log.d("DPAct", "Finished writing categories to database");
				service.getCategoryRelations(getBaseContext());
				Log.d("DPAct", "Finished writing categoryrelations to database");
				service.getContributors(getBaseContext());
				
				Log.d("DPAct", "Finished writing contributors to database");
				service.getForumDiscussions(getBaseContext());
				
				Log.d("DPAct", "Finished writing discussions to database");
				service.getProtocolReviews(getBaseContext());
				
				Log.d("DPAct", "Finished writing protocolreviews to database");
				service.getProtocols(getBaseContext());
				
				Log.d("DPAct", "Finished writing protocols to database");
				service.getVideos(getBaseContext());
				
				Log.d("DPAct", "Finished writing videos to database");
			}

			catch (Exception e) {
				Log.d("exception in download", String.valueOf(e.getMessage()));
				myPrefsEditor = myPrefs.edit();
				myPrefsEditor.putString("error", "error");
				myPrefsEditor.commit();
				e.printStackTrace();
			}
		}
		if (myPrefs.getString("error", "no error").equalsIgnoreCase("no error")) {
			myPrefsEditor = myPrefs.edit();
			myPrefsEditor.putString("download status", "download complete");
			myPrefsEditor.putString("whichRun", "subsequent runs");
			myPrefsEditor.commit();
			mNotificationManager.notify((int) System.currentTimeMillis(),
					notifyDetails);
		}
		download.downloadImages(this);
		Log.d("here", "out finally");
		finish();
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
