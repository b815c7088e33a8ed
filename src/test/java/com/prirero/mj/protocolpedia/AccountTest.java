/*
 * Robolectric tests of the account screens, run against the server object that
 * TestSupport.server() returns. They cover the Home screen's buttons before and after login,
 * LoginActivity's refused, offline and successful outcomes, CustomRegistrationActivity's local
 * checks and server answers, and FacebookClientActivity with and without a profile. Each test
 * starts logged out, with the facebook.profile system property cleared. Screen requests run on
 * background tasks, so results that depend on the server are awaited with waitFor, while checks
 * made inside a click are asserted at once.
 */
package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.follow;
import static com.prirero.mj.protocolpedia.TestSupport.start;
import static com.prirero.mj.protocolpedia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirero.mj.protocolpedia.facebook.FacebookClientActivity;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Home screen, logging in, registering, and registering through Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	@Before
	public void loggedOut() {
		TestSupport.logout();
		// The Facebook test sets this property; clearing it keeps one test's profile from reaching
		// the next one.
		System.clearProperty("facebook.profile");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		// Reads the latest toast, so callers use it only once a toast is expected to have been
		// shown.
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void homeShowsLoginStateAndGatesFavourites() throws Exception {
		// setup() takes the screen through create, start and resume before any click.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		TextView login = (TextView) home.findViewById(R.id.login_button);
		assertTrue(login.getText().toString().contains("Not logged in"));
		// While logged out, the favourites button leads to the login screen instead of the list.
		home.findViewById(R.id.view_favourite_protocols).performClick();
		follow(home, LoginActivity.class);
		home.findViewById(R.id.register_button).performClick();
		follow(home, CustomRegistrationActivity.class);
		home.findViewById(R.id.search_protocolpedia).performClick();
		follow(home, SearchActivity.class);
		home.findViewById(R.id.about_protocolpedia).performClick();
		assertEquals("About ProtocolPedia", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		home.findViewById(R.id.share_protocolpedia).performClick();
		// Sharing starts a chooser whose wrapped intent is ACTION_SEND.
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		TestSupport.login("alice", "bench123");
		// The login label is asserted only after this pause and resume, the point at which the
		// Home screen is seen to show the new state.
		controller.pause().resume();
		assertTrue(login.getText().toString().contains("Logged in as alice"));
		home.findViewById(R.id.view_favourite_protocols).performClick();
		follow(home, FavoriteProtocolsList.class);
	}

	@Test
	public void loginRefusesWrongPasswordTellsNetworkErrorAndKeepsTheSession() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.username, "alice");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_page_button).performClick();
		// The login runs on an AsyncTask, so the test waits for the toast instead of asserting
		// right after the click.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.login_request_incorrect), toast());
		// A refused login must leave no session id behind.
		assertNull(RemoteServiceImpl.getInstance().getSessionId());

		// With the server stopped, the same click takes the IOException path and yields the
		// network-error message.
		TestSupport.server().stop();
		try {
			// Resetting makes the latest toast null again, so the wait below ends on the new toast
			// and not the earlier one.
			ShadowToast.reset();
			login.findViewById(R.id.login_page_button).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(login.getString(R.string.login_request_network_error), toast());
		} finally {
			// Restarted in finally so later steps and tests have a server even if the assertion
			// fails.
			TestSupport.restartServer();
		}

		type(login, R.id.password, "bench123");
		login.findViewById(R.id.login_page_button).performClick();
		waitFor(login::isFinishing);
		// A successful login is visible to the caller as RESULT_OK, and the user name and session
		// stay in the shared service.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("alice", RemoteServiceImpl.getInstance().getUser_name());
		assertTrue(RemoteServiceImpl.getInstance().getSessionId() != null);
	}

	@Test
	public void registrationChecksFieldsAndShowsTheServersAnswer() {
		CustomRegistrationActivity register = start(CustomRegistrationActivity.class, new Intent());
		// The empty-field check toasts inside onClick, before any task starts, so no wait is
		// needed.
		register.findViewById(R.id.registration__page_button).performClick();
		assertEquals(register.getString(R.string.registration_wrong_format), toast());
		type(register, R.id.registration_fullname, "Carol Diaz");
		type(register, R.id.registration_mail, "carol-at-lab");
		type(register, R.id.registration_username, "alice");
		type(register, R.id.registration_password, "secret");
		register.findViewById(R.id.registration__page_button).performClick();
		assertEquals(register.getString(R.string.registration_error_not_validate_mailaddress), toast());

		type(register, R.id.registration_mail, "carol@lab.example");
		register.findViewById(R.id.registration__page_button).performClick();
		// This text is the server's error_msg passed through register, because the user name is
		// already in use.
		waitFor(() -> toast().contains("already taken"));

		type(register, R.id.registration_username, "carol");
		register.findViewById(R.id.registration__page_button).performClick();
		// Only a successful registration finishes the screen, so waiting for isFinishing waits for
		// the server's success.
		waitFor(register::isFinishing);
		assertEquals(register.getString(R.string.registration_request_success), toast());

		register.findViewById(R.id.registration__page_facebook).performClick();
		follow(register, FacebookClientActivity.class);
	}

	@Test
	public void facebookRegistrationAsksForNameAndPasswordThenLogsOut() throws Exception {
		FacebookClientActivity cancelled = start(FacebookClientActivity.class, new Intent());
		assertEquals("Cancel", toast());
		assertTrue(cancelled.isFinishing());

		System.setProperty("facebook.profile", "{\"email\":\"dana@lab.example\",\"first_name\":\"Dana\","
				+ "\"last_name\":\"Ito\",\"name\":\"Dana Ito\",\"id\":\"4711\"}");
		FacebookClientActivity facebook = start(FacebookClientActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) shadowOf(ask).getView();
		((EditText) fields.getChildAt(0)).setText("dana");
		((EditText) fields.getChildAt(1)).setText("microscope");
		// Runs everything queued on the main looper before the dialog's button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One more main-thread task runs, and the ask dialog must still be the latest: the answer
		// dialog appears only after the server has replied.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue("the click waits for the server", ShadowAlertDialog.getLatestAlertDialog() == ask);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(facebook.getString(R.string.registration_request_success_facebook), shadowOf(answer).getMessage().toString());
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(facebook::isFinishing);
		// The account made through Facebook can log in with the name and password typed into the
		// dialog.
		TestSupport.login("dana", "microscope");
		assertTrue(RemoteServiceImpl.getInstance().getSessionId() != null);

		// This profile has no email key.
		System.setProperty("facebook.profile", "{\"first_name\":\"Eve\",\"last_name\":\"Ng\",\"name\":\"Eve Ng\",\"id\":\"4712\"}");
		FacebookClientActivity noEmail = start(FacebookClientActivity.class, new Intent());
		waitFor(noEmail::isFinishing);
		assertEquals(noEmail.getString(R.string.registration_request_failed), toast());
	}
}
