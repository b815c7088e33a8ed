/*
 * Drives the protocol screens against the local backend server under Robolectric. It walks from
 * categories to a category's list, to a protocol's detail and on to the PCR calculator, and covers
 * the connection-error path, the favourite toggle with and without a session, and the protocol
 * update. Before each test, seed() copies the seed database again and clears the session, while
 * the server is started once and shared. Each next screen is built from the intent the previous
 * one started (follow), and waitFor idles the main looper until background loads reach the views.
 * Tests that stop the server restart it in a finally block so later tests still find it.
 */
package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.follow;
import static com.prirero.mj.protocolpedia.TestSupport.loadWhileShown;
import static com.prirero.mj.protocolpedia.TestSupport.query;
import static com.prirero.mj.protocolpedia.TestSupport.start;
import static com.prirero.mj.protocolpedia.TestSupport.text;
import static com.prirero.mj.protocolpedia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Protocol categories, lists, details, favourites and the protocol update. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {

	/**
	 * Starts the shared server before any test; server() creates it only while none exists, so the
	 * classes in a run reuse one instance unless a test restarts it.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	/**
	 * Runs before each test so favourites, updates and logins from one test do not carry into the
	 * next: the database is copied again and the session id cleared.
	 */
	@Before
	public void seed() throws Exception {
		TestSupport.seedDatabase();
		TestSupport.logout();
	}

	@Test
	public void browseCategoryToProtocolToDetail() {
		// The category list is filled in the background, so the adapter is read only after waitFor
		// sees it set.
		ProtocolActivity categories = start(ProtocolActivity.class, new Intent().putExtra("title", "Protocols"));
		ListView list = (ListView) categories.findViewById(R.id.thelist);
		waitFor(() -> list.getAdapter() != null);
		// Five rows: the All Protocols entry plus the four protocol categories that the query
		// below reads from the local table.
		assertEquals(5, list.getAdapter().getCount());
		View dna = list.getAdapter().getView(1, null, list);
		assertEquals("DNA Techniques", text(dna, R.id.cat_name));
		assertEquals("2 Protocols", text(dna, R.id.cat_number));
		// Row 1 must show the cat3 drawable, while row 0, the all-protocols entry, shows the app
		// icon instead.
		assertEquals(R.drawable.cat3, shadowOf(((ImageView) dna.findViewById(R.id.cat_image)).getDrawable()).getCreatedFromResId());
		View all = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.icon, shadowOf(((ImageView) all.findViewById(R.id.cat_image)).getDrawable()).getCreatedFromResId());
		assertEquals("Update Protocol Data", ((TextView) categories.findViewById(R.id.update_forums)).getText().toString());
		assertEquals("[All Protocols, DNA Techniques, RNA Techniques, Protein Techniques, Cell Culture]",
				query("select Name from categories where CategoryType = 'Protocol'").toString());

		// Clicking row 1 starts the list for that category; loadWhileShown runs its background
		// load and checks the ListView stays in step with its adapter.
		shadowOf(list).performItemClick(1);
		ProtocolListActivity protocols = loadWhileShown(() -> follow(categories, ProtocolListActivity.class));
		waitFor(() -> protocols.getListAdapter().getCount() == 2);
		View miniprep = protocols.getListAdapter().getView(0, null, protocols.getListView());
		assertEquals("Plasmid Miniprep", text(miniprep, R.id.prot_name));

		shadowOf(protocols.getListView()).performItemClick(0);
		ProtocolDetailedActivity detail = follow(protocols, ProtocolDetailedActivity.class);
		// The title becomes the protocol's name once its content has loaded, so the remaining
		// fields are read only after that.
		waitFor(() -> detail.getTitle().equals("Plasmid Miniprep"));
		assertEquals("Alice Carter", text(detail.getWindow().getDecorView(), R.id.protocol_detail_credit));
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.protocol_detail_numreviews));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.protocol_detail_content).startsWith("Pellet 2 ml"));
		assertEquals(R.drawable.stars4, shadowOf(((ImageView) detail.findViewById(R.id.protocol_detail_stars))
				.getDrawable()).getCreatedFromResId());

		// The PCR button must start PcrCalculator; follow fails the test if another activity, or
		// none, was started.
		detail.findViewById(R.id.protocol_pcr_button).performClick();
		follow(detail, PcrCalculator.class);

		// leaving a list while its request still runs takes its loading dialog along
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// Because the executor was set to drop every task, the list's request never runs, and its
		// loading dialog is still showing when setup returns.
		ActivityController<ProtocolListActivity> leaving = Robolectric.buildActivity(ProtocolListActivity.class,
				new Intent().putExtra("prevCatId", 3)).setup();
		// Resetting at once lets later background tasks run normally; the latest dialog is then
		// the one this list opened.
		ShadowPausedAsyncTask.reset();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Taking the activity through pause, stop and destroy must dismiss that dialog.
		leaving.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void categoriesOfferTryAgainWhenTheServerIsDown() throws Exception {
		// With the shared server stopped, every request fails, so the categories screen must show
		// its Try Again button and toast the connection error.
		TestSupport.server().stop();
		try {
			ProtocolActivity categories = start(ProtocolActivity.class, new Intent().putExtra("title", "Protocols"));
			View tryAgain = categories.findViewById(R.id.btnTryAgain);
			waitFor(() -> tryAgain.getVisibility() == View.VISIBLE);
			assertEquals("Connection Error! Please check your network.", ShadowToast.getTextOfLatestToast());
		} finally {
			// The finally block matters because later tests share the server; restartServer drops
			// the old instance and builds a new one.
			TestSupport.restartServer();
		}
	}

	@Test
	public void favouriteFlipsWhenLoggedInAndAsksForLoginOtherwise() throws Exception {
		// No session is set after seed(), so pressing the favourite flag must start LoginActivity
		// for a result rather than change anything.
		ProtocolDetailedActivity detail = start(ProtocolDetailedActivity.class,
				new Intent().putExtra("ProtocolId", "104"));
		waitFor(() -> detail.getTitle().equals("SDS-PAGE of Proteins"));
		detail.findViewById(R.id.fav_flag_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent
				.getComponent().getClassName());

		// Logging in sets the shared session id, so a new detail screen for the same protocol
		// shows the add prompt.
		TestSupport.login("bob", "pipette");
		ProtocolDetailedActivity mine = start(ProtocolDetailedActivity.class, new Intent().putExtra("ProtocolId", "104"));
		waitFor(() -> mine.getTitle().equals("SDS-PAGE of Proteins"));
		TextView favDesc = (TextView) mine.findViewById(R.id.fav_desc);
		assertTrue(favDesc.getText().toString().contains("add this protocol"));
		mine.findViewById(R.id.fav_flag_button).performClick();
		// The description switches to the remove prompt only after the change completes in the
		// background, hence the wait.
		waitFor(() -> favDesc.getText().toString().contains("remove this protocol"));

		// The favourites list now holds just this protocol, and clicking its row starts the detail
		// screen with the id as a string extra.
		FavoriteProtocolsList favourites = loadWhileShown(() -> start(FavoriteProtocolsList.class, new Intent()));
		waitFor(() -> favourites.getListAdapter().getCount() == 1);
		View row = favourites.getListAdapter().getView(0, null, favourites.getListView());
		assertEquals("SDS-PAGE of Proteins", text(row, R.id.prot_name));
		shadowOf(favourites.getListView()).performItemClick(0);
		assertEquals("104", shadowOf(favourites).getNextStartedActivity().getStringExtra("ProtocolId"));

		// A second click removes the favourite again, and the activity's favourite field must
		// follow the text back to false.
		mine.findViewById(R.id.fav_flag_button).performClick();
		waitFor(() -> favDesc.getText().toString().contains("add this protocol"));
		assertFalse(mine.favourite);
	}

	@Test
	public void updateProtocolsRefillsProtocolsAndRecountsCategories() throws Exception {
		ProtocolActivity categories = start(ProtocolActivity.class, new Intent().putExtra("title", "Protocols"));
		// The button with id update_forums is the protocol update on this screen; it opens
		// UpdateProtocolsActivity, whose onClick(null) starts the download.
		categories.findViewById(R.id.update_forums).performClick();
		UpdateProtocolsActivity update = follow(categories, UpdateProtocolsActivity.class);
		update.onClick(null);
		// The update screen finishes itself when the work ends, so isFinishing marks the point
		// where the tables can be read.
		waitFor(update::isFinishing);
		assertEquals("[101, 102, 103, 104, 105]", query("select ProtocolId from protocols order by ProtocolId").toString());
		// Counts are recomputed from the new rows: category 3 holds 2 protocols, and category 1,
		// the all-protocols entry, counts all 5.
		assertEquals("[2]", query("select NumberOfItems from categories where CategoryType = 'Protocol' and CategoryId = 3")
				.toString());
		assertEquals("[5]", query("select NumberOfItems from categories where CategoryId = 1 and CategoryType = 'Protocol'")
				.toString());

		// Offline, the same update must toast the failure and still finish rather than stay open.
		TestSupport.server().stop();
		try {
			UpdateProtocolsActivity offline = start(UpdateProtocolsActivity.class, new Intent());
			offline.onClick(null);
			waitFor(() -> "Update failed. Please check your network and try again.".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(offline.isFinishing());
		} finally {
			TestSupport.restartServer();
		}
	}
}
