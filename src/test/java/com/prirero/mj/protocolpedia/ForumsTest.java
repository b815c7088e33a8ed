/*
 * Robolectric tests of the forum screens against the TestSupport server and a database seeded
 * before each test, with each test starting logged out. They walk forums to sub-forums,
 * discussions and threads, and check the empty and locked cases and a failed refresh. They post a
 * new discussion and a reply, then run the forum update with many added topics, both online and
 * offline. Lists filled by background requests are awaited with waitFor, and screens opened from a
 * click are taken through loadWhileShown and follow.
 */
package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.follow;
import static com.prirero.mj.protocolpedia.TestSupport.loadWhileShown;
import static com.prirero.mj.protocolpedia.TestSupport.query;
import static com.prirero.mj.protocolpedia.TestSupport.start;
import static com.prirero.mj.protocolpedia.TestSupport.text;
import static com.prirero.mj.protocolpedia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Forums, sub-forums, discussions, threads, posting and the forum update. */
@RunWith(RobolectricTestRunner.class)
public class ForumsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	@Before
	public void seed() throws Exception {
		TestSupport.seedDatabase();
		TestSupport.logout();
	}

	/**
	 * Items are compared by their toString, which for the discussion list is the subject.
	 */
	static String item(ListView list, int position) {
		return list.getAdapter().getItem(position).toString();
	}

	/**
	 * Linear search by subject; -1 when no item matches.
	 */
	static int position(ListView list, String subject) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item(list, i).equals(subject))
				return i;
		return -1;
	}

	@Test
	public void browseForumToSubForumToDiscussionToThread() {
		ForumsActivity forums = start(ForumsActivity.class, new Intent().putExtra("title", "Forum"));
		ListView list = (ListView) forums.findViewById(R.id.thelist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View general = list.getAdapter().getView(0, null, list);
		assertEquals("General Lab", text(general, R.id.cat_name));
		// The category row shows its count with the word Topics appended.
		assertEquals("2 Topics", text(general, R.id.cat_number));

		shadowOf(list).performItemClick(0);
		ForumListActivity subForums = loadWhileShown(() -> follow(forums, ForumListActivity.class));
		waitFor(() -> subForums.getListAdapter().getCount() == 2);
		View safety = subForums.getListAdapter().getView(0, null, subForums.getListView());
		assertEquals("Lab Safety", text(safety, R.id.forum_name));
		assertEquals("Working safely", text(safety, R.id.forum_desc));
		assertEquals("1", text(safety, R.id.forum_numitems));

		shadowOf(subForums.getListView()).performItemClick(0);
		DiscussionListActivity discussions = loadWhileShown(() -> follow(subForums, DiscussionListActivity.class));
		waitFor(() -> discussions.getListAdapter().getCount() == 1);
		assertEquals("Handling ethidium bromide", item(discussions.getListView(), 0));

		shadowOf(discussions.getListView()).performItemClick(0);
		Intent toThread = shadowOf(discussions).peekNextStartedActivity();
		// The thread is opened with CategoryId as an int extra, whereas the discussion list in the
		// other tests receives it as a String.
		assertEquals(53, toThread.getIntExtra("CategoryId", 0));
		DiscussionThread thread = loadWhileShown(() -> follow(discussions, DiscussionThread.class));
		waitFor(() -> thread.getListAdapter().getCount() == 2);
		View answer = thread.getListAdapter().getView(1, null, thread.getListView());
		assertEquals("Nitrile gloves, and change them often.", text(answer, R.id.discussion_thread_message));
		assertEquals("bob", text(answer, R.id.discussion_thread_submitted_by));

		// Asking to reply or to start a discussion while logged out leads to the login screen.
		thread.onClick(null);
		follow(thread, LoginActivity.class);
		discussions.onClick(null);
		follow(discussions, LoginActivity.class);
	}

	@Test
	public void emptyForumSaysSoAndLockedThreadRefusesReplies() throws Exception {
		// With count "0", the list screen shows its empty view text.
		DiscussionListActivity empty = start(DiscussionListActivity.class, new Intent().putExtra("CategoryId", "56")
				.putExtra("count", "0").putExtra("title", "Cloning"));
		assertEquals("No discussions in this forum", ((TextView) empty.findViewById(android.R.id.empty)).getText().toString());

		TestSupport.login("alice", "bench123");
		ActivityController<DiscussionThread> threading = Robolectric.buildActivity(DiscussionThread.class, new Intent()
				.putExtra("ThreadId", "303").putExtra("subject", "Centrifuge imbalance alarm").putExtra("CategoryId", 54)).setup();
		DiscussionThread locked = threading.get();
		waitFor(() -> locked.getListAdapter().getCount() == 1);
		// A locked thread refuses the reply with a toast and starts no activity.
		locked.onClick(null);
		assertEquals("This Post is locked", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(locked).getNextStartedActivity());

		// a refresh that fails leaves the list empty, and the list is told so
		TestSupport.server().stop();
		try {
			// A static flag, so it makes this thread screen reload on its next resume; with the
			// server stopped that reload fails and the list ends empty.
			DiscussionThread.isNeedUpdate = true;
			loadWhileShown(() -> threading.pause().resume().get());
			assertEquals(0, locked.getListView().getCount());
		} finally {
			TestSupport.restartServer();
		}
	}

	@Test
	public void newDiscussionAndReplyAreRefusedEmptyThenListed() throws Exception {
		TestSupport.login("alice", "bench123");
		ActivityController<DiscussionListActivity> listing = Robolectric.buildActivity(DiscussionListActivity.class,
				new Intent().putExtra("CategoryId", "56").putExtra("count", "0").putExtra("title", "Cloning")).setup();
		DiscussionListActivity discussions = listing.get();
		discussions.onClick(null);
		NewDiscussion post = follow(discussions, NewDiscussion.class);
		// submit is called directly; each missing field is refused with its own toast before
		// anything is sent.
		post.submit(null);
		assertEquals("Please input title", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.new_discussion_title)).setText("Blue-white screening");
		post.submit(null);
		assertEquals("Please input message", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.new_discussion_message)).setText("All my colonies are blue.");
		post.submit(null);
		waitFor(post::isFinishing);

		// Resuming the list reloads it from the server, so the new subject can be found by
		// position.
		loadWhileShown(() -> listing.pause().resume().get());
		waitFor(() -> position(discussions.getListView(), "Blue-white screening") >= 0);
		shadowOf(discussions.getListView()).performItemClick(position(discussions.getListView(), "Blue-white screening"));
		// The thread screen is built from the intent the list click started, so it gets exactly
		// the extras the list passes.
		ActivityController<DiscussionThread> threading = Robolectric.buildActivity(DiscussionThread.class,
				shadowOf(discussions).getNextStartedActivity()).setup();
		DiscussionThread thread = threading.get();
		waitFor(() -> thread.getListAdapter().getCount() == 1);
		thread.onClick(null);
		DiscussionThreadReply reply = follow(thread, DiscussionThreadReply.class);
		// The category id reaches the reply screen unchanged from the list, through the thread.
		assertEquals(56, reply.catId);
		reply.submit(null);
		assertEquals("Please input reply", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.discussion_thread_response_message)).setText("Check the X-gal plates.");
		reply.submit(null);
		waitFor(reply::isFinishing);

		loadWhileShown(() -> threading.pause().resume().get());
		waitFor(() -> thread.getListAdapter().getCount() == 2);
		View answer = thread.getListAdapter().getView(1, null, thread.getListView());
		// A reply's subject is the thread subject prefixed with "Re:" and no space, and its author
		// is the logged-in user.
		assertEquals("Re:Blue-white screening", text(answer, R.id.discussion_thread_subject));
		assertEquals("alice", text(answer, R.id.discussion_thread_submitted_by));
	}

	@Test
	public void updateForumsFetchesEveryPageAndRecounts() throws Exception {
		TestSupport.login("alice", "bench123");
		// Adds 210 topics to category 54 straight through the service, far more than are seeded,
		// so the update has to bring in a large set of discussions.
		for (int i = 1; i <= 210; i++)
			RemoteServiceImpl.getInstance().addToTopic(54, "Balance check " + i, "Rotor " + i, null);
		try {
			ForumsActivity forums = start(ForumsActivity.class, new Intent().putExtra("title", "Forum"));
			forums.findViewById(R.id.update_forums).performClick();
			UpdateForumsActivity update = follow(forums, UpdateForumsActivity.class);
			update.onClick(null);
			waitFor(update::isFinishing);
			assertTrue(query("select Subject from discussions").contains("Primer dimers everywhere"));
			assertTrue(query("select Subject from discussions").contains("Balance check 210"));
			// 211 is the 210 new topics plus the one already in category 54. 212 for category 13
			// is 210 more than two, so the new topics are counted there as well.
			assertEquals("[211]", query("select NumberOfItems from categories where CategoryId = 54").toString());
			assertEquals("[212]", query("select NumberOfItems from categories where CategoryId = 13").toString());

			TestSupport.server().stop();
			UpdateForumsActivity offline = start(UpdateForumsActivity.class, new Intent());
			offline.onClick(null);
			// Offline, the update reports the failure with this toast and closes.
			waitFor(() -> "Update failed. Please check your network and try again.".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(offline.isFinishing());
		} finally {
			// The server is stopped in both outcomes before it is restarted, so the restart begins
			// from the same state whether or not the offline part was reached.
			TestSupport.server().stop();
			TestSupport.restartServer();
		}
	}

	@Test
	public void forumCategoriesFromTheLocalDatabaseOpenTheirSubForums() {
		ForumCategoriesActivity categories = start(ForumCategoriesActivity.class, new Intent());
		ListView list = categories.getListView();
		// Asserted without waiting, since the categories come from the local database when the
		// screen is set up.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Molecular Biology", text(list.getAdapter().getView(1, null, list), R.id.forumcat_name));
		shadowOf(list).performItemClick(1);
		ForumListActivity subForums = follow(categories, ForumListActivity.class);
		// The sub-forums of the chosen category are awaited, as that list is filled in the
		// background.
		waitFor(() -> subForums.getListAdapter().getCount() == 2);
		assertEquals("PCR Troubleshooting", text(subForums.getListAdapter().getView(0, null, subForums.getListView()),
				R.id.forum_name));
	}
}
