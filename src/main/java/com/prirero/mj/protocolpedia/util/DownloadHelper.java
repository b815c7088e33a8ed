/*
 * Fetches files from a content server into app storage. downloadImages reads category rows from
 * the local database and fetches one image per non-Topics row into the app data directory.
 * downloadDatabase fetches the database file into the databases directory unless a large enough
 * one is already there. Both base URLs come from the protocolpedia.content system property, with a
 * built-in default.
 */
package com.prirero.mj.protocolpedia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadHelper
{
	final private String PATH;

	final private String DBPATH;

	final private String IMGDLURL =	System.getProperty("protocolpedia.content", "http://content.example/images/android_work") + "/images/";

	final private String DBDLURL = System.getProperty("protocolpedia.content", "http://content.example/images/android_work") + "/database/";
	
	SharedPreferences myPrefs;
    SharedPreferences.Editor myPrefsEditor;
	
	public DownloadHelper(Context context)
	{
		PATH = context.getApplicationInfo().dataDir + "/";
		// DBPATH is worked out the same way DataBaseHelper sets its DB_PATH, so the downloaded
		// file lands where that helper opens the database.
		DBPATH = context.getDatabasePath("protocolpedia.db").getParent() + "/";
	}
	
	DataBaseHelper myDb;
	Cursor cursor;

	public void downloadImages(Context context)
	{

		myDb =new DataBaseHelper(context);

		SQLiteDatabase db = myDb.getReadableDatabase();
			
		try
		{
			cursor = db.rawQuery("select categoryid, categorytype from categories where categorytype != 'Topics'", 
					null);
		}
		catch(Exception ex)
		{
			Log.d("ex",ex.getMessage());
		}

		myPrefs = context.getSharedPreferences("myData",Context.MODE_PRIVATE);
		
		StringBuilder strBuilder;
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				strBuilder = new StringBuilder();
				// Protocol rows map to Cat<id>.jpg and any other non-Topics type to Vid<id>.png.
				// For example, a Protocol row with id 7 fetches Cat7.jpg.
				if (cursor.getString(1).equalsIgnoreCase("Protocol"))
				{
					strBuilder.append("Cat");
					strBuilder.append(cursor.getString(0));			
					strBuilder.append(".jpg");
				}
				else
				{
					strBuilder.append("Vid");
					strBuilder.append(cursor.getString(0));		
					strBuilder.append(".png");
				}

				downloadFile(strBuilder.toString());
			}
			cursor.close();
		}
		db.close();
		myDb.close();
	}
	

	private void downloadFile(String imgUrl)
	{
		try
		{
			URL url = new URL(IMGDLURL + imgUrl);	
			// This File only carries the name, and its string form is that same relative name, so
			// the write below goes to PATH plus the name, e.g. dataDir/Cat7.jpg.
			File file = new File(imgUrl);

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();
			ucon.setConnectTimeout(2000);
			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;

			// The whole image is read into memory before the output file is opened, so a read that
			// fails partway never creates the local file.
			while ((current = bis.read()) != -1){
				baf.append((byte)current);
			}
			bis.close();


			/* Write the bytes read to the local file. */
			FileOutputStream fos = new FileOutputStream(PATH + file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}

			Log.d("ImageManager", "downloaded file name:" + file.getName());

		}
		catch(Exception ex)
		{
			// Any failure, including a connect timeout after 2 seconds, sets the image error flag.
			// The exception stays here, so downloadImages goes on to the next row.
			myPrefsEditor = myPrefs.edit();
			myPrefsEditor.putString("image error", "error");
			myPrefsEditor.commit();
			ex.printStackTrace();
		}
	}

	public void downloadDatabase()
	{			

		File file;
		try
		{
			String dbURL = "protocolpedia.db";			
			URL url = new URL(DBDLURL + dbURL);			
			
			file = new File(DBPATH + "protocolpedia.db");
			File dbFile = new File(DBPATH + dbURL);						

			// skip the download when a large enough database is already present
			long minLength = 12287;
			// file and dbFile name the same path. A file of at least 12287 bytes is kept, and a
			// smaller one is overwritten by the download.
			if (dbFile.exists() && dbFile.length() >= minLength)
				return;

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();
			ucon.setConnectTimeout(10000);

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();


			/* Write the bytes read to the database file. */	
			byte[] buffer = new byte[1024];
			int len = 0;

			FileOutputStream fos = new FileOutputStream(file);
			try {
				while((len = is.read(buffer)) != -1)
				{			
					fos.write(buffer, 0, len);
				}	        
			} finally {
				fos.close();
				is.close();
			}

			Log.d("ImageManager", "downloaded file name:" + file.getName());

		}
		catch(Exception ex)
		{
			// The next call then finds no file and downloads again. This also removes an existing
			// small file when the connection itself fails.
			Log.d("ImageManager", "Error: " + ex.getMessage());
			// a cut-off download must not pass for the database
			new File(DBPATH + "protocolpedia.db").delete();
		}	
	}
}
