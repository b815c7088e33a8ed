/*
 * Launches the welcome screen as the launcher would and follows it to Main. It checks that the
 * splash starts Main exactly once even after a pause and resume, that the copied database holds
 * six topic categories at schema version 10, and that each of the five tabs opens its own
 * activity.
 */
package com.prirero.mj.protocolpedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/** The launcher copies the seed database, then opens Main with its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherCopiesSeedDatabaseAndOpensMainWithFiveTabs() throws Exception {
		ActivityController<ProtocolPediaWelcome> starting = Robolectric.buildActivity(ProtocolPediaWelcome.class).setup();
		ProtocolPediaWelcome welcome = starting.get();
		// leaving and coming back during the splash still opens the main screen once
		starting.pause().stop().start().resume();
		// A splash time of zero ends the splash wait at once instead of after its full delay.
		welcome._splashTime = 0;
		TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// The pause gives a second start time to appear before checking that none was queued.
		Thread.sleep(300);
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// Opens the copied file read-only to check exactly what the launcher wrote.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(welcome.getDatabasePath("protocolpedia.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select count(*) from categories where CategoryType = 'Topics'", null);
		assertTrue(cursor.moveToFirst());
		assertEquals(6, cursor.getInt(0));
		assertEquals(10, db.getVersion());
		db.close();

		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		String[][] expected = { { "home", "HomeActivity" }, { "protocols", "ProtocolActivity" },
				{ "videos", "VideosActivity" }, { "calculators", "CalculatorsActivity" },
				{ "forums", "ForumsActivity" } };
		for (String[] tab : expected) {
			// Each tab's content is an intent naming an activity class in this package, matched by
			// its tag.
			Intent content = shadowOf(tabs.getSpecByTag(tab[0])).getContentAsIntent();
			assertEquals(getClass().getPackage().getName() + "." + tab[1], content.getComponent().getClassName());
		}
	}
}
