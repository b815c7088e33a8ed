/*
 * Calls RemoteServiceImpl, the feed parser and the launch check directly, with no screen, against
 * the local server and the local database. Before each test the seed database is copied again and
 * the session cleared, so any call that needs a session logs in first. Results are checked both as
 * return values and as rows read back through query().
 */
package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.AppLaunchUtils;
import com.prirero.mj.protocolpedia.util.XmlPullFeedParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls with no screen: RemoteServiceImpl's favourites and posts, the feed parser, the launch check. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {

	Context context = RuntimeEnvironment.getApplication();
	/**
	 * The service is a singleton whose session is shared with every screen, which is why seed()
	 * clears it.
	 */
	RemoteServiceImpl service = RemoteServiceImpl.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	@Before
	public void seed() throws Exception {
		TestSupport.seedDatabase();
		TestSupport.logout();
	}

	@Test
	public void favouritesAreCopiedIntoTheLocalDatabaseAndChangedOnTheServer() throws Exception {
		// With no session getFavorites answers -1; once logged in it returns how many favourites
		// it copied, here one.
		assertEquals(-1, service.getFavorites(context));
		// Protocols are fetched first so that the favourite can be flagged on its protocols row.
		service.getProtocols(context);
		TestSupport.login("alice", "bench123");
		assertEquals(1, service.getFavorites(context));
		assertEquals("[101]", query("select ProtocolId from favoriteprotocols").toString());
		assertEquals("[101]", query("select ProtocolId from protocols where FavoriteFlag = 'yes'").toString());

		// Each change answers Yes, and the local tables are checked only after a fresh
		// getFavorites.
		assertEquals("Yes", service.changeFavoriteProtocol("103", "Add", context));
		service.getFavorites(context);
		assertEquals("[101, 103]", query("select ProtocolId from protocols where FavoriteFlag = 'yes'").toString());
		assertEquals("Yes", service.changeFavoriteProtocol("103", "Remove", context));
		service.getFavorites(context);
		assertEquals("[101]", query("select ProtocolId from favoriteprotocols").toString());
	}

	@Test
	public void repliesAndTopicsReachTheForumButNotLockedThreads() throws Exception {
		TestSupport.login("bob", "pipette");
		// A successful post answers the new message id as digits, while a reply to thread 303 must
		// answer fail.
		assertTrue(service.addToThread("304", "Re:No bands after PCR", "Try a gradient PCR.", null).matches("\\d+"));
		assertEquals("fail", service.addToThread("303", "Re:Centrifuge imbalance alarm", "Still beeping.", null));
		assertTrue(service.addToTopic(56, "Ligation temperature", "16 or 4 degrees?", null).matches("\\d+"));
		// Discussions are fetched again so the new reply and topic can be found in the local
		// table.
		service.getForumDiscussions(context);
		assertEquals("[Try a gradient PCR.]", query("select MessageText from discussions where ParentId = 304 "
				+ "and SubmittedBy = 'bob' and MessageText like 'Try a%'").toString());
		assertEquals("[56]", query("select CategoryId from discussions where Subject = 'Ligation temperature'").toString());
	}

	@Test
	public void contributorsArePagedToTheEnd() throws Exception {
		// Registers 200 users, so every one of them must be found for paging to count as complete.
		for (int i = 1; i <= 200; i++) {
			ArrayList<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
			fields.add(new BasicNameValuePair("name", "Technician " + i));
			fields.add(new BasicNameValuePair("username", "tech" + i));
			fields.add(new BasicNameValuePair("email", "tech" + i + "@lab.example"));
			fields.add(new BasicNameValuePair("password", "bench" + i));
			new HttpWorkClass(RemoteServiceImpl.URL_JSON + "register", fields).callHttpPost();
		}
		// getContributors runs on its own thread so that a call that never returns fails the test
		// after join's 20-second limit instead of hanging it.
		Thread paging = new Thread(() -> {
			try {
				service.getContributors(context);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		try {
			paging.start();
			paging.join(20000);
			assertFalse("the first page is asked for again and again", paging.isAlive());
			assertEquals("[200]", query("select count(*) from contributors where UserName like 'tech%'").toString());
		} finally {
			// The server is stopped and rebuilt in finally, so later tests get a fresh instance
			// even if paging is still running.
			TestSupport.server().stop();
			TestSupport.restartServer();
		}
	}

	@Test
	public void feedParserInsertsEachItemAsARow() throws Exception {
		// Each outer row item holds key and value pairs naming columns of one row; the apostrophe
		// in one value checks that the inserts still succeed with it.
		String feed = "<items><item type=\"row\"><item><key>UserName</key><value>erin</value></item>"
				+ "<item><key>FullName</key><value>Erin O'Neil</value></item></item><item type=\"row\"><item><key>UserName</key>"
				+ "<value>finn</value></item><item><key>FullName</key><value>Finn Berg</value></item></item></items>";
		new XmlPullFeedParser(null).parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), context,
				"insert into contributors (UserName, FullName) values ");
		assertEquals("[Erin O'Neil, Finn Berg]", query("select FullName from contributors order by UserName").toString());
	}

	@Test
	public void initialMigrationLaunchIsTrueOnlyOnce() {
		// The first call answers true and the second false.
		assertTrue(AppLaunchUtils.isInitialMigrationAppLaunchV10(context));
		assertFalse(AppLaunchUtils.isInitialMigrationAppLaunchV10(context));
	}
}
