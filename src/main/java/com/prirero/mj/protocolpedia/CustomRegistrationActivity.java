/*
 * Registration screen: the Register button trims the four text fields and refuses, with a short
 * toast, any empty field or a mail address that fails Patterns.EMAIL_ADDRESS; only then does it
 * start RegisterTask. The task shows a LoadingDialog on the main thread and runs register off it,
 * which posts the form to the JSON API's register URL. Back on the main thread it dismisses the
 * dialog, then either toasts success and finishes or toasts the error text. The Facebook button
 * just starts FacebookClientActivity, and onStart and onStop report the screen to EasyTracker.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.facebook.FacebookClientActivity;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers a new member with full name, e-mail, user name and password, or hands over to the
 * Facebook registration.
 */
public class CustomRegistrationActivity extends Activity implements View.OnClickListener {

	EditText fullname;
	EditText mail;
	EditText username;
	EditText password;
	/**
	 * Created in RegisterTask.onPreExecute and set back to null in onPostExecute after it is
	 * dismissed.
	 */
	LoadingDialog mLoadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_registration_page);
		setTitle(R.string.register_screen_label);
		fullname = (EditText) findViewById(R.id.registration_fullname);
		mail = (EditText) findViewById(R.id.registration_mail);
		username = (EditText) findViewById(R.id.registration_username);
		password = (EditText) findViewById(R.id.registration_password);
		findViewById(R.id.registration__page_button).setOnClickListener(this);
		findViewById(R.id.registration__page_facebook).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration__page_facebook:
			startActivity(new Intent(this, FacebookClientActivity.class));
			break;
		case R.id.registration__page_button:
			// RegisterTask.doInBackground unpacks this array by index in this order (full name,
			// mail, user name, password), so fields[1] below is the mail.
			String[] fields = { fullname.getText().toString().trim(), mail.getText().toString().trim(),
					username.getText().toString().trim(), password.getText().toString().trim() };
			for (String field : fields) {
				// Trimming first means a field holding only spaces counts as empty, and one toast
				// covers whichever field is blank.
				if (field.length() == 0) {
					Toast.makeText(this, R.string.registration_wrong_format, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// A value with no @ part, for example, is refused here before any request is sent.
			if (!Patterns.EMAIL_ADDRESS.matcher(fields[1]).matches()) {
				Toast.makeText(this, R.string.registration_error_not_validate_mailaddress,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The trimmed values are sent, not the raw text of the fields.
			new RegisterTask().execute(fields);
			break;
		}
	}

	/**
	 * Sends the same register request as the Facebook registration and answers the server's
	 * message, or null on success.
	 */
	private String register(String fullName, String email, String userName, String pass) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("name", fullName));
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", pass));
		// The parameter names name, username, email and password are the form keys the register
		// endpoint reads.
		String content = new HttpWorkClass(RemoteServiceImpl.URL_JSON + "register", params)
				.callHttpPost();
		// The HTTP helper turns every failure into an empty body, so an empty body is shown as a
		// network error and never parsed.
		if (content.equals(""))
			return getString(R.string.login_request_network_error);
		// A body that is not JSON makes the constructor throw, and a missing success key makes
		// getInt throw; both end in the catch as a generic failure. A success value other than 1
		// shows the server's error_msg, or the generic text when that key is absent.
		try {
			JSONObject response = new JSONObject(content);
			if (response.getInt("success") == 1)
				return null;
			return response.optString("error_msg", getString(R.string.registration_request_failed));
		} catch (Exception e) {
			return getString(R.string.registration_request_failed);
		}
	}

	private class RegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingProgress = new LoadingDialog(CustomRegistrationActivity.this);
			mLoadingProgress.show();
		}

		@Override
		protected String doInBackground(String... fields) {
			return register(fields[0], fields[1], fields[2], fields[3]);
		}

		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			// The dialog is dismissed only if it is still showing, then dropped so a later task
			// creates a fresh one.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// A null result means success; any other value is the text to show.
			if (error == null) {
				Toast.makeText(CustomRegistrationActivity.this, R.string.registration_request_success,
						Toast.LENGTH_LONG).show();
				// The screen closes only on success. After an error it keeps its fields filled in
				// so the user can correct them and send again.
				finish();
			} else
				Toast.makeText(CustomRegistrationActivity.this, error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees each period in which the screen
		// is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
