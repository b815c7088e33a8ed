/*
 * Tests the sharing SDK (Server, NetworkAuth, Utils) against the sharing service of the shared
 * backend. Before each test, the Server singleton is cleared by reflection, so each test
 * initializes it from scratch. authenticate stands in for the browser step. Robolectric's WebView
 * loads nothing, so the helper fetches the permission page over plain HttpURLConnection, follows
 * the Allow link to its 302 redirect, and passes the callback URL to NetworkAuth's WebViewClient.
 * The remaining tests build on that: they publish, revoke, or check that bad input is refused.
 */
package com.torvevio.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirero.mj.protocolpedia.TestSupport;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sharing SDK against the stand-in sharing service: session start, authentication, publish,
 * revoke. authenticate() is the README's example of driving NetworkAuth under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * JUnit creates a new instance for each test, so this picks up the application that
	 * Robolectric set up for that test.
	 */
	Application application = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	/** Each test starts the SDK anew, as a new process would. */
	@Before
	public void newProcess() throws Exception {
		// Without this reset, the previous test's Server would carry over, with its state and
		// authenticated networks, and initialize or getInstance would see it.
		java.lang.reflect.Field instance = Server.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Robolectric reports a permission as denied until it is granted on the shadow
		// application.
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Opens NetworkAuth for a network and follows its permission page to the callback. */
	static NetworkAuth authenticate(String network) throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		Server.getInstance().startAuthentication(host, network);
		// The intent that startAuthentication passed to startActivityForResult is what NetworkAuth
		// is then built from.
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		NetworkAuth auth = Robolectric.buildActivity(NetworkAuth.class, intent).setup().get();
		WebView web = webView(auth.getWindow().getDecorView());
		// Robolectric's WebView loads nothing: read the page it was given, follow its Allow link, and
		// hand the callback URL that the link redirects to to NetworkAuth's WebViewClient.
		String page = shadowOf(web).getLastLoadedUrl();
		// The first href holding a site-relative path is taken as the Allow link. read gives "" on
		// any status other than 200, and then nothing matches.
		Matcher allow = Pattern.compile("href=\"(/[^\"]+)\"").matcher(read(page));
		// With no link found, the page URL itself must answer 302. redirect asserts the 302 and
		// returns its Location.
		String callback = allow.find() ? redirect(Constants.HOSTNAME + allow.group(1)) : redirect(page);
		// This acts as if the WebView were about to navigate to the callback, which is the point
		// at which NetworkAuth reads the result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		return auth;
	}

	/**
	 * Depth-first, in child order: the first WebView found wins, and null means the tree holds
	 * none.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	static String read(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 302 page reads as "", which sends authenticate to its
		// fallback.
		connection.setInstanceFollowRedirects(false);
		if (connection.getResponseCode() != 200)
			return "";
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static String redirect(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		// Any other status fails the test here instead of giving a null Location.
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	@Test
	public void sessionStartListsTheAppsNetworksAndIcon() throws Exception {
		Server.initialize(application, "demo-key", "demo-secret");
		Server server = Server.getInstance();
		assertEquals(Server.STATE_INITIALIZED, server.getState());
		assertEquals(new HashSet<String>(Arrays.asList("twitter", "facebook")),
				new HashSet<String>(Arrays.asList(server.getKnownNetworks())));
		// Both image URLs are expected under Constants.HOSTNAME, so the service's paths must be
		// resolved against it.
		assertEquals(Constants.HOSTNAME + "/images/apps/demo.png", server.getIconUrl());
		assertEquals(Constants.HOSTNAME + "/images/network_icons/twitter/34x34.png",
				Utils.buildImageUrl("twitter", Constants.SMALL_IMAGES));
	}

	@Test
	public void authenticationResultMarksTheNetwork() throws Exception {
		Server.initialize(application, "demo-key", "demo-secret");
		NetworkAuth auth = authenticate("facebook");
		// The callback alone must finish NetworkAuth with RESULT_OK; no user step is left.
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertTrue(Server.getInstance().isNetworkAuthenticated("facebook"));
	}

	@Test
	public void publishReachesTheServiceWithoutBlankValues() throws Exception {
		Server.initialize(application, "demo-key", "demo-secret");
		authenticate("twitter");
		Server.getInstance().publishMessage(new String[] { "twitter" }, "New protocol: Plasmid Miniprep", "", null);
		// The service appends each publish in arrival order, so the last entry belongs to this
		// call.
		Map<?, ?> published = TestSupport.server().sharing.published.get(TestSupport.server().sharing.published.size() - 1);
		assertEquals("New protocol: Plasmid Miniprep", published.get("user_message"));
		assertEquals(Arrays.asList("twitter"), published.get("network_names"));
		// The empty developer message and the null content URL must both be left out entirely, not
		// sent as blank keys.
		assertFalse(published.containsKey("developer_message"));
		assertFalse(published.containsKey("content_url"));
	}

	@Test
	public void revokeUnmarksTheNetworkAndTheServiceRefusesIt() throws Exception {
		Server.initialize(application, "demo-key", "demo-secret");
		authenticate("twitter");
		Server.getInstance().removeNetwork("twitter");
		assertFalse(Server.getInstance().isNetworkAuthenticated("twitter"));
		try {
			Server.getInstance().publishMessage(new String[] { "twitter" }, "Hello", null, null);
			fail("published to a revoked network");
		} catch (TorveVioException refused) {
			// The service's refusal reaches the caller as a TorveVioException whose message
			// carries the HTTP status 422.
			assertTrue(refused.getMessage().contains("422"));
		}
	}

	@Test
	public void wrongSecretLeavesErrorStateAndUnknownNetworksAreRefused() throws Exception {
		try {
			Server.initialize(application, "demo-key", "not-the-secret");
			fail("initialized with a wrong secret");
		} catch (TorveVioException refused) {
			// Even after initialize throws, getInstance still answers a Server, and that Server is
			// in STATE_ERROR.
			assertEquals(Server.STATE_ERROR, Server.getInstance().getState());
		}
		try {
			Server.getInstance().startAuthentication(Robolectric.setupActivity(Activity.class), "myspace");
			fail("authenticating an unknown network");
		} catch (IllegalArgumentException refused) {
			// The unknown network name has to appear in the exception's message.
			assertTrue(refused.getMessage().contains("myspace"));
		}
	}
}
