package com.torvevio.android.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The NetworkAuth Activity handles the web view of the process of authenticating the user in a service provider.
 */
public final class NetworkAuth extends Activity {
	/** The path to get a users permission for a provider */
	private static String URL = "/v1/permissions/new";
	/** The web callback when auth returns a success */
	private static String AUTH_STORED = "torvevio://success";
	/** The web callback when auth returns a failure */
	private static String AUTH_FAILED = "torvevio://error";
	
	private WebView webView;
	
	@Override
	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState A Bundle object containing the activity's previous state
	 */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    Toast.makeText(this, "Loading authorization page..", Toast.LENGTH_SHORT).show();
	    
	    // Both extras come from Server.startAuthentication; a missing extra is joined into the
	    // query as the text "null".
	    final Intent intent = getIntent();
	    final String networkName = intent.getStringExtra("network_name");
        final String sessionKey = intent.getStringExtra("session_key");
	    
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setSavePassword(false);
	
	    String params = "?network_name=" + networkName;
	    params += "&session_key=" + sessionKey;
	    
	    // A fresh start loads the permission page and clears all cookies, so no earlier provider
	    // login carries over; a re-created activity reloads its saved page and keeps cookies.
	    if (savedInstanceState == null || savedInstanceState.getString("url") == null) {
		    webView.loadUrl(Constants.HOSTNAME + URL + params);
		    
		    // Clear any previous cookies
	        CookieSyncManager.createInstance(this);
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();
	    }
	    else {
	    	webView.loadUrl(savedInstanceState.getString("url"));
	    	Log.d(Constants.TORVEVIO_LOG_TAG, savedInstanceState.getString("url"));
	    }
		    
		webView.setWebViewClient(new WebViewClient() {
			@Override
			/**
			 * Method called when a URL as been called from within the web view.
			 * This allows us to detect our specific callback and return to the Client Activity.
			 * 
			 * @param view The WebView calling the function
			 * @param url The URL being called
			 * @return Always false, so the web view loads the URL itself
			 */
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// The success callback marks the network authenticated in the Server singleton
		    	// before finishing, so the caller sees the new state when its result arrives.
		    	if (url.startsWith(AUTH_STORED)) {
		    		setResult(Activity.RESULT_OK);
		    		Server.getInstance().setNetworkAuthenticated(networkName);
		            finish();
		    	}
		    	if (url.startsWith(AUTH_FAILED)) {
		    		setResult(Activity.RESULT_CANCELED);
		            finish();
                }
		        // Every other URL loads normally; after a callback, finish() closes the activity.
		        return false;
		    }
		});

		TextView title = new TextView(this);
		title.setText("Connect your networks");
		title.setBackgroundColor(0xFF888888);
		title.setTextColor(0xFFFFFFFF);
		title.setPadding(10,0,0,0);
		
		LinearLayout ll = new LinearLayout(this);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    ll.addView(title,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(webView);

		// The inner layout draws a translucent frame around title and web view; the outer one adds
		// a further 10px inset.
		RelativeLayout irl = new RelativeLayout(this);
		irl.setBackgroundColor(0xBB444444);
		irl.setPadding(10,10,10,10);
		ViewGroup.MarginLayoutParams imlp = new ViewGroup.MarginLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		irl.addView(ll,imlp);

		RelativeLayout rl = new RelativeLayout(this);
		rl.setPadding(10,10,10,10);
		ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		rl.addView(irl, mlp);

		setContentView(rl);
	}

	@Override
	/**
	 * When the state is saved store the current URL.
	 * This allows the URL to be restored when the Activity is re-created.
	 * 
	 * @param outState A Bundle where the state information can be stored.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		// getUrl() can be null before any page loads; onCreate then falls back to the permission
		// page.
		outState.putString("url", webView.getUrl());
		super.onSaveInstanceState(outState);
	}

}
