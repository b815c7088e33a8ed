// Plain stand-in for the Facebook sign-in SDK: see Facebook. It answers at once, on the calling
// thread: request("me") with the signed-in profile, logout with "true".
package com.prirero.mj.protocolpedia.facebook;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		if (!facebook.isSessionValid() || !graphPath.equals("me"))
			listener.onFacebookError(new FacebookError("no signed-in account for " + graphPath), null);
		else
			listener.onComplete(Facebook.profile(), null);
	}

	public void logout(Context context, RequestListener listener) {
		facebook.setAccessToken(null);
		listener.onComplete("true", null);
	}
}
