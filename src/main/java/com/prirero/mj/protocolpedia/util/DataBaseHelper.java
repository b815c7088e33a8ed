package com.prirero.mj.protocolpedia.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.prirero.mj.protocolpedia.domain.ApplicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for managing a local sqlite database
 * 
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	// The Android's default system path of your application database.
	private static String DB_PATH = Environment.getDataDirectory() + "/data/com.prirero.mj.protocolpedia/databases/";
	private static String DB_NAME = "protocolpedia.db";
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	/**
	 * Constructor. Takes and keeps a reference of the passed context in order
	 * to access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DataBaseHelper(Context context) {

		super(context, DB_NAME, null, ApplicationData.getInstance().getVersionNumber());
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
			Log.d("DBHelp", "file exists already - DataBaseHelper");
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase().close();

			try {

				copyDataBase();

			} catch (IOException e) {

				e.printStackTrace();
				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open the empty db as the output stream
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the asset parts to the outputfile

		byte[] buffer = new byte[1024];
		int length;
		for (int i = 0; i < 9; i++) {
			InputStream myInput = myContext.getAssets().open("protocolpedia0" + i);
			Log.d("", "protocolpedia0" + i);
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myInput.close();
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
	}

	public void refreshForumData() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Count top-level discussions per category
		Cursor cur = db.query("discussions", new String[] { "CategoryId", "count(*)" }, "ParentId = '0'", null,
				"CategoryId", null, null);
		String update_string;
		int countindex, idindex;
		while (cur.moveToNext()) {
			countindex = cur.getColumnIndex("count(*)");
			idindex = cur.getColumnIndex("CategoryId");

			update_string = "update categories set NumberOfItems = " + cur.getInt(countindex)
					+ " where CategoryId = " + cur.getInt(idindex)
					+ " and CategoryType = 'Topics' and ParentId <> 0";
			db.execSQL(update_string);

		}
		cur.close();

		/* get parents */
		cur = db.query("categories", new String[] { "ParentId", "sum(NumberOfItems)" },
				"CategoryType = 'Topics' and ParentId <> 0", null, "ParentId", null, null);
		while (cur.moveToNext()) {
			countindex = cur.getColumnIndex("sum(NumberOfItems)");
			idindex = cur.getColumnIndex("ParentId");

			update_string = "update categories set NumberOfItems = " + cur.getInt(countindex)
					+ " where CategoryId = " + cur.getInt(idindex)
					+ " and CategoryType = 'Topics' and ParentId = 0";
			db.execSQL(update_string);

		}
		cur.close();
		db.close();
	}

	public void refreshProtocolData() {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query("categoryrelations", new String[] { "CategoryId", "count(ProtocolId)" }, null, null,
				"CategoryId", null, null);
		String update_string;
		int countindex, idindex;
		while (cur.moveToNext()) {
			countindex = cur.getColumnIndex("count(ProtocolId)");
			idindex = cur.getColumnIndex("CategoryId");

			update_string = "update categories set NumberOfItems = " + cur.getInt(countindex)
					+ " where CategoryId = " + cur.getInt(idindex) + " and CategoryType = 'Protocol'";
			db.execSQL(update_string);

		}
		cur.close();
		db.close();
	}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openOrCreateDatabase(myPath, null);
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new, empty database gets the tables of the seed, so rows fetched from the service can
		// be stored in it.
		try {
			InputStream schema = myContext.getAssets().open("schema.sql");
			String sql = new java.util.Scanner(schema, "UTF-8").useDelimiter("\\A").next();
			schema.close();
			for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";"))
				if (statement.trim().length() > 0)
					db.execSQL(statement);
		} catch (IOException e) {
			throw new SQLException("cannot read schema.sql", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {

			deleteOldDatabase();
			copyDataBase();
		} catch (Exception e) {
			e.printStackTrace();
			// the upgrade must not count as done with the old database deleted
			throw new SQLiteException("cannot copy the database", e);
		}
	}

	private void deleteOldDatabase() {
		File oldDatabase = new File(DB_PATH + DB_NAME);
		oldDatabase.delete();
		System.out.println("********** Database deleted **********");
		openDataBase();
		System.out.println("********** Database created **********");

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
