/*
 * Runs the Videos tab end to end against the backend that TestSupport starts. The test seeds the
 * local database, loads the category list, opens the first category's videos and clicks one to
 * check the view intent it fires. Each step that depends on the network waits with waitFor.
 * waitFor idles Robolectric's paused main looper until the background load has reached the screen.
 */
package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.follow;
import static com.prirero.mj.protocolpedia.TestSupport.query;
import static com.prirero.mj.protocolpedia.TestSupport.start;
import static com.prirero.mj.protocolpedia.TestSupport.text;
import static com.prirero.mj.protocolpedia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video categories from the Videos tab, a category's videos, the YouTube intent. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// One backend serves every test in the class; TestSupport.server() starts it only on its
		// first call.
		TestSupport.server();
	}

	@Test
	public void videoCategoryToVideoToYouTube() throws Exception {
		// Copies the seed database from the assets, as on the app's first start, so the category
		// rows queried at the end can be found.
		TestSupport.seedDatabase();
		VideosActivity categories = start(VideosActivity.class, new Intent().putExtra("title", "Videos"));
		ListView list = (ListView) categories.findViewById(R.id.thelist);
		// The adapter stays null until the load's result is posted to the main looper, which
		// waitFor keeps idling.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0's count label agrees with the two videos that the list of the first category is
		// later waited for.
		assertEquals("2 Videos", text(list.getAdapter().getView(0, null, list), R.id.cat_number));
		assertEquals(View.GONE, categories.findViewById(R.id.update_forums).getVisibility());
		// TestSupport.query reads the first column of protocolpedia.db, so this checks the loaded
		// categories as stored locally, in query order.
		assertEquals("[Lab Techniques, Microscopy]", query("select Name from categories where CategoryType = 'Video'").toString());

		shadowOf(list).performItemClick(0);
		VideoListActivity videos = follow(categories, VideoListActivity.class);
		waitFor(() -> videos.getListAdapter().getCount() == 2);
		View gel = videos.getListAdapter().getView(1, null, videos.getListView());
		assertEquals("Running an Agarose Gel", text(gel, R.id.vid_name));
		assertEquals("Casting, loading and running a DNA gel", text(gel, R.id.vid_description));
		// This is the file that Log2File.init creates and appends its start line to, so this
		// checks that some step on this path called init.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "protocolpedia.log").exists());

		shadowOf(videos.getListView()).performItemClick(1);
		// Robolectric records the intent instead of starting YouTube, so its action and data can
		// be checked directly.
		Intent watch = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, watch.getAction());
		assertEquals("http://m.youtube.com/watch?v=agar0segel2", watch.getDataString());
	}
}
