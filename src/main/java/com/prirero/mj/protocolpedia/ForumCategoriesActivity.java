package com.prirero.mj.protocolpedia;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

/**
 * Shows the top-level forum categories from the database and opens the forum
 * list of the category that is clicked.
 * 
 */
public class ForumCategoriesActivity extends ListActivity {

	private static final String NAME = "Name";

	private static final String NUMBER_OF_ITEMS = "NumberOfItems";

	private static final String _ID = "_id";

	private static final String[] FROM = { NAME, NUMBER_OF_ITEMS, _ID };

	private static final int[] TO = { R.id.forumcat_name , R.id.forumcat_number };

	DataBaseHelper myDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forum_categories);
		myDb = new DataBaseHelper(this);
		try {
			Cursor cursor = getForumCategories();

			showForumCategories(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDb.close();
		}
	}

	/**
	 * This method is used to set a cursor in a listView; we need to make sure
	 * we bet a cursor with an _id(primary key) in ordedr for this
	 * SimpleCursorAdapter to work properly. uses the OnCLick listener as well.
	 * 
	 * @param cursor
	 * 
	 */
	private void showForumCategories(Cursor cursor) {
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.forum_categories_element, cursor, FROM, TO);
		setListAdapter(adapter);
	}

	/**
	 * retrieves all first-level categories that are categoryType= Topics  and that are of parentId 0 from the database
	 * 
	 * @return cursor over the categories, sorted by CategoryId
	 */
	private Cursor getForumCategories() {
		Log.d("getProt", "getProtocols is called");
		SQLiteDatabase db = myDb.getReadableDatabase();
		String WHERE = "categorytype = 'Topics' and parentid = '0'";// gets the categories that are of the type
		// topics and of wih a parent  Id=0
		Cursor cursor = db.query("categories", FROM, WHERE,
				null, null, null, "CategoryId");
		return cursor;

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position != -1) {
			Intent intent = new Intent(this, ForumListActivity.class);// go to
			// the
			// forum
			// list
			String catId = getCategoryIdforId(id);// gets the CategoryId of the
			// clicked row and packs it into the intent
			intent.putExtra("CategoryId", Integer.parseInt(catId));
			startActivity(intent);
			Log.d("catId", "CatId " + catId);
		}
		super.onListItemClick(l, v, position, id);
	}

	private String getCategoryIdforId(long id) {
		myDb = new DataBaseHelper(this);
		SQLiteDatabase db = myDb.getReadableDatabase();
		String sql = "select " + "CategoryId"
				+ " from " + "categories" + " where "
				+ _ID + " = " + id;
		Cursor cursor = db.rawQuery(sql, null);
		startManagingCursor(cursor);
		String catId = null;
		while (cursor.moveToNext()) {
			catId = cursor.getString(0);
		}
		db.close();
		myDb.close();
		return catId;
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
		// the categories' cursor goes with the screen
		if (getListAdapter() != null)
			((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		super.onDestroy();
	}
}
