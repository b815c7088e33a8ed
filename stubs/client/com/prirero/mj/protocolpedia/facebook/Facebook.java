// Plain stand-in for the Facebook sign-in SDK: sign-in services are not rebuilt here. It signs in
// the account that the system property "facebook.profile" gives (the profile as JSON: email,
// first_name, last_name, name, id), and reports a cancel when none is set.
package com.prirero.mj.protocolpedia.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	/** The profile of the signed-in account, or null. */
	static String profile() {
		return System.getProperty("facebook.profile");
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (profile() == null) {
			listener.onCancel();
			return;
		}
		accessToken = "token-" + profile().hashCode();
		accessExpires = System.currentTimeMillis() + 3600 * 1000;
		listener.onComplete(new Bundle());
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
