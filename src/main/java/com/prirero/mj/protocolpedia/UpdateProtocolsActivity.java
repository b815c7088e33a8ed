/*
 * Refreshes the local protocol data. cancel closes the screen; onClick shows a non-cancelable
 * progress dialog and starts run() on a new thread. That thread deletes all protocols and category
 * relations, resets Protocol category counts except category 1, then refetches relations and
 * protocols through the remote service. A failure shows a toast on the UI thread; the database is
 * then closed, the dialog dismissed and the activity finished.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

public class UpdateProtocolsActivity extends Activity implements Runnable {

	RemoteServiceImpl service;
	ProgressDialog progDialog;
	DataBaseHelper myDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_protocols_activity);
		setTitle("Update Protocols");
		service = RemoteServiceImpl.getInstance();
	}
	
	public void cancel(View v) {
		finish();
	}
	
	public void onClick(View v) {
		progDialog = ProgressDialog.show(
				UpdateProtocolsActivity.this, null, "Please wait ...",
						true, false);
		// Keeps the deletes and the downloads off the UI thread.
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db=myDb.getWritableDatabase();
		String sql = "delete from protocols";
		db.execSQL(sql);
		sql = "delete from categoryrelations";
		db.execSQL(sql);
		// Category 1 keeps its count; every other Protocol category is reset to zero.
		sql = "update categories set NumberOfItems = '0' where CategoryType = 'Protocol' and CategoryId <> '1'";
		db.execSQL(sql);
		try {
			// Relations are fetched before protocols. Any exception is told to the user, and the
			// dialog is still dismissed and the activity finished.
			service.getCategoryRelations(getBaseContext());
			service.getProtocols(getBaseContext());
		} catch (Exception e) {
			e.printStackTrace();
			// the local rows were deleted above, so the user must learn that the refill failed
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(UpdateProtocolsActivity.this, "Update failed. Please check your network and try again.",
							Toast.LENGTH_LONG).show();
				}
			});
		}
		db.close();
		
		if (progDialog != null) {
			if(progDialog.isShowing()) {
					progDialog.dismiss();
			}
		}
		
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
