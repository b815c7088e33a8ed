/*
 * Login screen: the button passes the trimmed user name and password, with no emptiness check, to
 * LoginTask. LoginTask calls RemoteServiceImpl.login off the main thread and maps the outcome to a
 * string resource id. onPostExecute dismisses the loading dialog and toasts that message. On
 * success it also sets RESULT_OK and finishes, so a caller started for a result can react to the
 * login.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;

import java.io.IOException;

import org.ksoap2.SoapFault;

/**
 * Logs the user in over the SOAP service. On success the session id and user name stay in
 * RemoteServiceImpl, the result is RESULT_OK and the screen closes.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	EditText username;
	EditText password;
	LoadingDialog mLoadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		setTitle(R.string.login_screen_label);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.login_page_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		new LoginTask().execute(username.getText().toString().trim(), password.getText().toString().trim());
	}

	/**
	 * Answers the id of the message to show: a SOAP fault is a refused login, any other I/O
	 * failure a network error.
	 */
	private class LoginTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingProgress = new LoadingDialog(LoginActivity.this);
			mLoadingProgress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			RemoteServiceImpl service = RemoteServiceImpl.getInstance();
			try {
				service.login(params[0], params[1]);
				// A login call that returns normally but leaves no session id in the shared
				// service still counts as a refused login.
				return service.getSessionId() != null ? R.string.login_request_success
						: R.string.login_request_incorrect;
			} catch (SoapFault fault) {
				return R.string.login_request_incorrect;
			} catch (IOException e) {
				return R.string.login_request_network_error;
			} catch (Exception e) {
				e.printStackTrace();
				return R.string.login_request_failed;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
				mLoadingProgress = null;
			}
			// result is a string resource id; it is unboxed here, which picks the makeText
			// overload that looks the text up.
			Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
			// The comparison unboxes result and compares values. Only success closes the screen;
			// on any other outcome it stays open for another try.
			if (result == R.string.login_request_success) {
				setResult(RESULT_OK);
				finish();
			}
		}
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
}
