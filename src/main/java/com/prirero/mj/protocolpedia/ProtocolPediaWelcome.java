/*
 * Splash screen that stays up while the local database is prepared in the background, then
 * finishes itself and opens Main. onCreate stores the app's versionCode in ApplicationData and
 * starts CreateDatabaseClass, and onStart starts a polling thread. The two meet through the
 * waiting flag. The thread keeps sleeping until the database task clears that flag in
 * onPostExecute. It also waits until, while _active is set, at least _splashTime milliseconds have
 * been counted.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.prirero.mj.protocolpedia.domain.ApplicationData;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.io.IOException;

public class ProtocolPediaWelcome extends Activity {
	
	DataBaseHelper myDb;
	
	protected boolean _active = true;
    /**
     * Cleared by CreateDatabaseClass.onPostExecute once the database work ends, whether it
     * succeeded or not.
     */
    protected boolean waiting = true;
    protected int _splashTime = 4000; // time to display the splash screen in ms
    Thread splashThread = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		PackageInfo pm;
		
		try {
			pm = getPackageManager().getPackageInfo(getPackageName(), 0);
			// set application version number to application data object
			ApplicationData.getInstance().setVersionNumber(pm.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// create database in the device
		new CreateDatabaseClass().execute();

		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// a splash thread from an earlier start still runs and will open the main screen
		if (splashThread != null && splashThread.isAlive())
			return;
		
		 // thread for displaying the SplashScreen
		
        splashThread = new Thread() {
                
                @Override
                public void run() {
                        System.out.println("thread start");
                        try {
                                int waited = 0;
                                // The loop ends only when waiting is false and either _active is
                                // false or waited has reached _splashTime. For example, a database
                                // ready at 1500 ms keeps the splash until 4000 ms, while one ready
                                // at 6000 ms keeps it until the next 100 ms check after that.
                                while((_active && (waited < _splashTime)) || waiting) {
                                        sleep(100);
                                        if(_active) {
                                                waited += 100;
                                        }
                                }
                        } catch(InterruptedException e) {
                                // do nothing
                        } finally {
                                // Runs after an interrupt too, so Main is opened whenever the
                                // thread exits.
                                finish();
                                startActivity(new Intent(ProtocolPediaWelcome.this,
                                                Main.class));
                                
                        }
                }
        };
        splashThread.start();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private class CreateDatabaseClass extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			// Exceptions from creating the database are only logged, so onPostExecute still runs
			// and releases the splash.
			DataBaseHelper myDbHelper = new DataBaseHelper(ProtocolPediaWelcome.this);
			try {
				myDbHelper.createDataBase();
				checkForUpdate(myDbHelper);
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				myDbHelper.close();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			waiting = false;
		}
		
		private void checkForUpdate(DataBaseHelper myDbHelper)
		{
			// Opens the database writable and closes it at once, before the helper itself is
			// closed in the finally block.
			SQLiteDatabase db = myDbHelper.getWritableDatabase();
			db.close();
		}
	}

	
}
