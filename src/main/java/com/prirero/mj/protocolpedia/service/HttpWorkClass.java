package com.prirero.mj.protocolpedia.service;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends the given parameters to one URL of the JSON API and returns the body of the answer. Every
 * failure (no network, an error status) gives "", which the callers read as "Disconnect".
 */
public class HttpWorkClass {

	private static final String TAG = "HttpWorkClass";

	private String url;
	private List<? extends NameValuePair> params;

	public HttpWorkClass(String url, List<? extends NameValuePair> params) {
		this.url = url;
		this.params = params;
	}

	/**
	 * Posts the parameters form-encoded.
	 */
	public String callHttpPost() {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			Log.w(TAG, "POST " + url + " failed: " + e);
			return "";
		}
	}

	/**
	 * Sends the parameters as the query of the URL.
	 */
	public String callHttpGetWithUrl() {
		try {
			String query = URLEncodedUtils.format(params, "UTF-8");
			return execute(new HttpGet(url + (url.contains("?") ? "&" : "?") + query));
		} catch (Exception e) {
			Log.w(TAG, "GET " + url + " failed: " + e);
			return "";
		}
	}

	private String execute(HttpUriRequest request) throws Exception {
		HttpResponse response = new DefaultHttpClient().execute(request);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Log.w(TAG, request.getURI() + " answered " + response.getStatusLine());
			return "";
		}
		return body;
	}
}
