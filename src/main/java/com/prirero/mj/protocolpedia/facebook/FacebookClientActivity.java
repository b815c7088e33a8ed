/*
 * Activity that signs a user in through the Facebook SDK, reads their profile and then registers
 * them with the app's own server. On start it either logs out a stored session or opens the
 * authorize dialog. A successful login saves the token in this activity's private preferences and
 * reads the "me" profile, then asks for a username and password. The registration post runs on a
 * worker thread, and its message is shown back on the UI thread. Closing that message logs out,
 * which clears the stored keys and finishes the activity.
 */
package com.prirero.mj.protocolpedia.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prirero.mj.protocolpedia.R;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Allow reading information about existing Facebook accounts.
 * 
 */
public class FacebookClientActivity extends Activity implements
		View.OnClickListener {
	private String LOG_TAG = FacebookClientActivity.class.getSimpleName();
	/**
	 * Static handle to the latest created instance, assigned in onCreate, so code outside the
	 * activity can reach it.
	 */
	public static FacebookClientActivity facebookActivity = null;

	private static String APP_ID = "YOUR_FACEBOOK_APP_ID"; // Replace your App ID
														// here

	// Instance of Facebook Class
	private Facebook facebook = new Facebook(APP_ID);
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Activity-private preferences that hold "access_token", "access_expires" and "fbid"; several
	 * methods reload them with getPreferences before use.
	 */
	private SharedPreferences mPrefs;

	/**
	 * fbID, emailFB and fullnameFacebook are filled through the setters after the profile is read,
	 * and emailFB is the copy that registration sends.
	 */
	private String fbID;
	private String emailFB;	
	/**
	 * Raw values from the profile response; emailFacebook and the two name parts are copied or
	 * joined into the fields above.
	 */
	private String emailFacebook;	
	private String firstnameFacebook;	
	private String lastnameFacebook;	
	/**
	 * Set from the profile's "name" value, which registration does not send.
	 */
	public String mScreenNameInformation;
	private String fullnameFacebook;

	// for regular membership user
	private EditText mEditName;
	private EditText mEditPassword;

	// for json string
	private String fault = null;

	/**
	 * The stored token decides the path: with a token the user is logged out, which on success
	 * clears the keys and finishes; without one the login dialog opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebookActivity = this;
		mPrefs = getPreferences(MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		mAsyncRunner = new AsyncFacebookRunner(facebook);

		// Setting a null token here leaves the Facebook object with no token before the login
		// check runs.
		facebook.setAccessToken(access_token);
		if (access_token != null) {
			// Log Facebook user out from this device only
			logoutFromFacebook();
		} else { // if access token is not available get user permission to
					// Login
			loginToFacebook();
		}
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Every exit path of this activity closes it through this method.
	 */
	public void requestFinish() {
		this.finish();
	}
	
    /**
     * Handlers for an OutOfMemoryError, a NullPointerException, a missing resource or a failed
     * inflate all end up here, so each of these simply closes the screen.
     */
    public void handleOutOfMemoryError() {
    	requestFinish();
    }

	/*
	 * This will simply request the user to login using Facebook Credentials
	 */
	public void loginToFacebook() {
		/*
		 * Get existing access_token if any
		 */
		mPrefs = getPreferences(MODE_PRIVATE);
		// The token and expiry are read again because this method can also be called on its own,
		// not only from onCreate.
		String access_token = mPrefs.getString("access_token", null);
		// Zero is the default when no expiry was ever saved, so the expiry is set only when one
		// exists.
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			facebook.setAccessToken(access_token);
			logoutFromFacebook();
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);

		}

		// The authorize dialog opens only when the SDK reports no valid session, for example when
		// no token is set or when the token has expired.
		if (!facebook.isSessionValid()) {
			// -1 as activity code: authorize through the dialog
			facebook.authorize(this, new String[] { "email","publish_stream" },
					-1, new Facebook.DialogListener() {
						@Override
						public void onCancel() {
							// Cancel, dialog error and server error are all handled the same way:
							// a short "Cancel" toast, then the screen closes; if the toast itself
							// throws, the catch closes the screen and returns, so finish is not
							// reached twice.
							try {
								Toast.makeText(FacebookClientActivity.this,
										"Cancel", Toast.LENGTH_SHORT).show();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								handleOutOfMemoryError();
								return;
							} catch (NullPointerException e) {
								e.printStackTrace();
								handleOutOfMemoryError();
								return;
							} catch (Resources.NotFoundException e) {
								 e.printStackTrace();
								 handleOutOfMemoryError();
								 return;
			                } catch (InflateException e) {
			                	e.printStackTrace();
								 handleOutOfMemoryError();
								 return;
							}
							// Reached only when the toast showed without error.
							requestFinish();
						}

						@Override
						public void onComplete(Bundle values) {
							// Function to handle complete event
							// Edit Preferences and update facebook acess_token
							SharedPreferences.Editor editor = mPrefs.edit();
							// Token and expiry are committed before the profile request, so a
							// later onCreate finds the token and takes the logout path.
							editor.putString("access_token",
									facebook.getAccessToken());
							editor.putLong("access_expires",
									facebook.getAccessExpires());
							editor.commit();
							// The next step of the chain: the profile is read with the new
							// session.
							getProfileInformation();
						}

						@Override
						public void onError(DialogError error) {
							//error out from the login session
							try {
								Toast.makeText(FacebookClientActivity.this,
										"Cancel", Toast.LENGTH_SHORT).show();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								handleOutOfMemoryError();
								return;
							} catch (NullPointerException e) {
								e.printStackTrace();
								handleOutOfMemoryError();
								return;
							} catch (Resources.NotFoundException e) {
								 e.printStackTrace();
								 handleOutOfMemoryError();
								 return;
			                } catch (InflateException e) {
			                	e.printStackTrace();
								 handleOutOfMemoryError();
								 return;
							}
							requestFinish();
						}

						@Override
						public void onFacebookError(FacebookError fberror) {
							//error out from Facebook Server
							try {
								Toast.makeText(FacebookClientActivity.this,
										"Cancel", Toast.LENGTH_SHORT).show();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								handleOutOfMemoryError();
								return;
							} catch (NullPointerException e) {
								e.printStackTrace();
								handleOutOfMemoryError();
								return;
							} catch (Resources.NotFoundException e) {
								 e.printStackTrace();
								 handleOutOfMemoryError();
								 return;
			                } catch (InflateException e) {
			                	e.printStackTrace();
								 handleOutOfMemoryError();
								 return;
							}
							requestFinish();
						}

					});
		}
	}

	/*
	 * To receive the access token from facebook if login success
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the SDK's authorizeCallback so it can complete an
		// authorization that came back as an activity result.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	//POST HTTP registration request
    public HttpResponse getRegistrationSession(String request, String fullName, String emailName, String userName, String password) {
    	// Stays null when the request fails, which doRegistrationJson treats as a network error.
    	HttpResponse response = null;
    	// allow network access on the calling thread
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
    		 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    		 StrictMode.setThreadPolicy(policy);
    	}
    	try {
    		 // Creating HTTP client
    		 HttpClient httpClient = new DefaultHttpClient();
    		 // The endpoint is the given base with "register" appended, so the base is expected to
    		 // end with a separator.
    		 String url = request+"register";
    		 String form = "name="+encode(fullName)+"&username="+encode(userName)+"&email="+encode(emailName)+"&password="+encode(password);
    		 // Only spaces in the address are escaped here, since the form values are already
    		 // encoded by encode, where "Ann Lee" becomes "Ann+Lee".
    		 url = url.replace(" ", "%20");
    		 // Creating HTTP Post: the fields, the password among them, go in the body, not the address
    		 HttpPost httpPost = new HttpPost(url);
    		 StringEntity body = new StringEntity(form, "UTF-8");
    		 body.setContentType("application/x-www-form-urlencoded");
    		 httpPost.setEntity(body);
    		 // This is a blocking call, so callers run it on a worker thread, as the dialog's
    		 // positive button does.
    		 response = httpClient.execute(httpPost);
    	} catch (UnsupportedEncodingException e1) {
    	} catch (Exception e) {
    		e.printStackTrace();
    		// Any other failure, including a connection error, logs the stack trace and returns
    		// null.
    		response = null;
    	}
    	return response;
    }	

    // URL-encodes a query value, a null value is sent as "null"
    private static String encode(String value) throws UnsupportedEncodingException {
    	return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    
    /**
     * Turns the server reply into one user-facing message, stores it in fault and returns it; each
     * return path assigns fault, so the UI callback can test it after the call.
     */
    public String doRegistrationJson(String args, String fullName, String emailName, String userName, String password) 
	{
		//get the json response to the HTTP Post request
		HttpResponse httpResponse = getRegistrationSession(args, fullName, emailName, userName, password);
		String responseText = null;
		// A null response maps to -1, so it takes the same non-200 branch as an HTTP error status.
		int retCode = httpResponse != null ? httpResponse.getStatusLine().getStatusCode() : -1;

		// Any status but 200, for example 500 or -1, gives the localized network-error text.
		if (retCode != HttpStatus.SC_OK) {
	        // HTTP error handling
			fault = getApplicationContext().getResources().getString(R.string.login_request_network_error);
			return fault;
	    }

		try {
			// If reading the body fails, the exception text itself becomes the message.
			responseText = EntityUtils.toString(httpResponse.getEntity());
		} catch (ParseException e) {
			fault = e.toString();
			Log.i(LOG_TAG, ""+e);
			return fault;
		} catch (IOException e) {
			fault = e.toString();
			Log.i(LOG_TAG, ""+e);
			return fault;
		} 		
			
		try {
			// An empty body is not parsed, because JSON parsing of an empty string throws; the
			// branch below returns the failed-registration text instead.
			JSONObject oResponse = responseText.isEmpty() ? null : new JSONObject(responseText);
			Log.i(LOG_TAG, "responseText = "+responseText);	
			String jsonKeyResponse = "success";
			if (responseText.isEmpty()) {
				fault = getApplicationContext().getResources().getString(R.string.registration_request_failed);
				return fault;			
			} else {
				// The "success" value must be an integer, and a missing key throws JSONException,
				// whose text becomes the message.
				int login_status = oResponse.getInt(jsonKeyResponse);
				Log.i(LOG_TAG, "login_status = "+login_status);
				// Only 1 counts as success; a reply such as {"success":0,"error_msg":"Taken"}
				// returns "Taken", and one with no error_msg returns the generic failed text.
				if(login_status == 1)
				{
					int id_status = oResponse.getInt("id");
					Log.i(LOG_TAG, "id_status = "+id_status);
					//format success message
					this.fault = getApplicationContext().getResources().getString(R.string.registration_request_success_facebook);
	                //return what fault is
					return fault;
				}
				else
				{
					//if error is coming from server
					this.fault = oResponse.isNull("error_msg") ? getApplicationContext().getResources().getString(R.string.registration_request_failed) : oResponse.getString("error_msg");
					return fault;
				}
			}			
		} catch (JSONException e) {
			// Malformed JSON, or a success reply with no integer "id", ends here with the
			// exception text as the message.
			String errorJson = e.toString();
			Log.i(LOG_TAG, ""+errorJson);
			this.fault = errorJson;
			return fault;
		}
	}
    
    /**
     * Builds the credential prompt that follows a profile read; its controls are kept in fields so
     * the button handler can read them.
     */
    private void createUsernameAndPasswordDialog() {
    	mEditName = new EditText(this);
		mEditName.setInputType(InputType.TYPE_CLASS_TEXT);
		mEditName.setHint(getText(R.string.username_hint));
		
		mEditPassword = new EditText(this);
		// The existing input type is kept and password and no-suggestion flags are added, and the
		// transformation below masks the typed characters.
		mEditPassword.setInputType(mEditPassword.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEditPassword.setHint(getText(R.string.password_hint));
		mEditPassword.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		
		LinearLayout nameAndPasswordLayout = new LinearLayout(this);
		nameAndPasswordLayout.setOrientation(LinearLayout.VERTICAL);
		nameAndPasswordLayout.addView(mEditName);
		nameAndPasswordLayout.addView(mEditPassword);

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(
						getText(R.string.registration_via_facebook))
				.setCancelable(true)
				.setView(nameAndPasswordLayout)
				.setPositiveButton(
						getText(R.string.registration_title),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Both values are trimmed before the check, so an input of
									// only spaces counts as blank and shows the warning instead of
									// sending a request.
									if ( (mEditName.getText().toString().trim().length() > 0)
											&& (mEditPassword.getText().toString().trim()
													.length() > 0)) {
										final String userName = mEditName.getText().toString().trim();
										final String password = mEditPassword.getText().toString().trim();
										//registration request, off the UI thread; the answer is shown back on it
										new Thread() {
											// The network call runs off the UI thread, and the
											// profile's full name and email are sent with the
											// typed username and password.
											public void run() {
												String loginResponse = doRegistrationJson(
														RemoteServiceImpl.URL_JSON,
														getFullnameFacebook(),
														getFacebookEmail(),
														userName,
														password);
												Log.i(LOG_TAG, "loginResponse "+loginResponse);	
												// Dialogs must be built on the UI thread, so the
												// result is posted back before it is shown.
												runOnUiThread(new Runnable() {
													public void run() {
														// Success and failure alike show the message from
														// fault.
														if (fault != null) {
															// Show the server response
															AlertDialog alert = new AlertDialog.Builder(FacebookClientActivity.this).create();
															alert.setMessage(fault);
															alert.setButton("OK",new DialogInterface.OnClickListener() 
															{
																@Override
																public void onClick(DialogInterface dialog,int which) {
																	dialog.cancel();
																	// Acknowledging the result logs out, which on a
																	// "true" reply clears the stored keys and closes the
																	// screen.
																	logoutFromFacebook();
																}
															});
															alert.show();
														}
													}
												});
											}
										}.start();
									} else {
										// Blank input keeps the user on this screen after the
										// warning is dismissed, and no request is sent.
										AlertDialog alert = new AlertDialog.Builder(FacebookClientActivity.this).create();
										alert.setMessage("Username or password cannot be blank!");
										alert.setButton("OK",new DialogInterface.OnClickListener() 
										{
											@Override
											public void onClick(DialogInterface dialog,int which) {
												dialog.cancel();
											}
										});
										alert.show();
									}
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									handleOutOfMemoryError();
								} catch (NullPointerException e) {
									e.printStackTrace();
									handleOutOfMemoryError();
								} catch (Resources.NotFoundException e) {
									 e.printStackTrace();
									 handleOutOfMemoryError();
				                } catch (InflateException e) {
				                	e.printStackTrace();
									 handleOutOfMemoryError();
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							// Cancelling the prompt, with back or a touch outside, logs out and
							// then closes the screen without waiting for the logout reply.
							logoutFromFacebook();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							handleOutOfMemoryError();
							return;
						} catch (NullPointerException e) {
							e.printStackTrace();
							handleOutOfMemoryError();
							return;
						} catch (Resources.NotFoundException e) {
							 e.printStackTrace();
							 handleOutOfMemoryError();
							 return;
		                } catch (InflateException e) {
		                	e.printStackTrace();
							 handleOutOfMemoryError();
							 return;
						}
						//exit
						requestFinish();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning true consumes the search key so it does not reach the dialog;
						// every other key is passed on.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) { // the keycode for the
												// search button
							return true;
						}
						return false;
					}
				}).create();
		// If showing the dialog fails with one of the caught errors, the screen closes instead.
		try {
			alertDialog.show();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			handleOutOfMemoryError();
		} catch (NullPointerException e) {
			e.printStackTrace();
			handleOutOfMemoryError();
		} catch (Resources.NotFoundException e) {
			 e.printStackTrace();
			 handleOutOfMemoryError();
        } catch (InflateException e) {
        	e.printStackTrace();
			 handleOutOfMemoryError();
		}
	}
    
	/**
	 * Asynchronously asks the SDK for the "me" profile; a parsed result leads to the credential
	 * prompt, and any failure callback leads to profileFailed.
	 */
	public void getProfileInformation() {
		mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onComplete(String response, Object state) {
				Log.d("Profile", response);
				String json = response;
				try {
					// getString throws when a key is missing, so a profile without an email or a
					// name part goes to profileFailed.
					JSONObject profile = new JSONObject(json);
					// getting email and names of the user
					emailFacebook = profile.getString("email");
					firstnameFacebook = profile.getString("first_name");
					lastnameFacebook = profile.getString("last_name");
					final String name = profile.getString("name");
					// getting id of the user
					final String id = profile.getString("id");

					// Store the profile and show the registration dialog on main UI
					runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							 // The Handler is created on the UI thread, so work it posts runs
							 // there even though a worker thread posts it.
							 final Handler handler = new Handler();
							 Thread threadConnection = new Thread(new Runnable() { 
								 @Override
								 public void run() {
									  handler.post(new Runnable() {
										  @Override
										  public void run() {
											  setUsernameFacebook(name);
											  // The full name joins the two parts with a space, so
											  // "Ann" and "Lee" give "Ann Lee".
											  setFullnameFacebook( firstnameFacebook + " " +  lastnameFacebook );
											  setFacebookID(id);
											  setFacebookEmail(emailFacebook);

											  //show Facebook registration panel
											  createUsernameAndPasswordDialog();
										  }
									  });
								 }
							 });
							 threadConnection.start(); 
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparsable JSON and missing profile fields both end the flow with the
					// failure toast.
					profileFailed();
				}

			}

			@Override
			public void onIOException(IOException e, Object state) {
				profileFailed();
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				profileFailed();
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				profileFailed();
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				profileFailed();
			}
		});
	}

	/**
	 * The profile could not be read: tell the user and leave this screen
	 */
	private void profileFailed() {
		// Callbacks can come from a worker thread, so the toast and the finish are posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FacebookClientActivity.this, R.string.registration_request_failed,
						Toast.LENGTH_LONG).show();
				requestFinish();
			}
		});
	}
	
	/**
	 * The setters and getters below only log the value and store or return it; registration reads
	 * the full name and the email.
	 */
	public void setUsernameFacebook(String usernameFacebook)
	{
		Log.d(LOG_TAG, "setUsernameFacebook "+usernameFacebook);
		this.mScreenNameInformation = usernameFacebook;
	}
	
	public String getUsernameFacebook()
	{
		Log.d(LOG_TAG, "getUsernameFacebook "+mScreenNameInformation);
		return this.mScreenNameInformation;
	}
	
	public void setFullnameFacebook(String fullname)
	{
		Log.d(LOG_TAG, "setFullnameFacebook "+fullname);
		this.fullnameFacebook = fullname;
	}
	
	public String getFullnameFacebook()
	{
		Log.d(LOG_TAG, "getFullnameFacebook "+fullnameFacebook);
		return this.fullnameFacebook;
	}
	
	public void setFacebookID(String id)
	{
		Log.d(LOG_TAG, "setFacebookID "+id);
		this.fbID = id;
	}
	
	public String getFacebookID()
	{
		Log.d(LOG_TAG, "getFacebookID "+fbID);
		return this.fbID;
	}
	
	public void setFacebookEmail(String FBemail)
	{
		Log.d(LOG_TAG, "setFacebookEmail "+FBemail);
		this.emailFB = FBemail;
	}
	
	public String getFacebookEmail()
	{
		Log.d(LOG_TAG, "getFacebookEmail "+emailFB);
		return this.emailFB;
	}
	
	/**
	 * Persists the Facebook id under "fbid", which logout later removes.
	 */
	public void savePrefsFacebookInformation()
	{
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("fbid", getFacebookID() );
		editor.commit();	
	}

	public void showProfileInformation() {
		// Shows null when no id was ever saved.
		String fbid = mPrefs.getString("fbid", null);
		Toast.makeText(this, fbid, Toast.LENGTH_SHORT).show();
	}	

	public void showAccessTokens() {
		// Shows the token held by the Facebook object, not the saved one.
		String access_token = facebook.getAccessToken();
		Toast.makeText(getApplicationContext(),
				"Access Token: " + access_token, Toast.LENGTH_LONG).show();
	}

	
	/**
	 * Logout from Facebook
	 */
	public void logoutFromFacebook() {
		// Asks the SDK to end the session; the stored keys are cleared and the screen closes only
		// when the reply reads "true".
		mAsyncRunner.logout(this, new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				Log.d(LOG_TAG, "Logout from Facebook " + response);
				// Boolean.parseBoolean ignores case and gives false for null or any other text, so
				// such a reply leaves the keys and the screen untouched.
				if (Boolean.parseBoolean(response) == true) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The preferences are reloaded because this can run after mPrefs was
							// replaced in loginToFacebook.
							mPrefs = getPreferences(MODE_PRIVATE);
							
							//remove the stored access token and Facebook id
							mPrefs.edit().remove("access_token").commit();
							// Each removal is committed separately, so the token is already gone
							// if the second commit fails.
							mPrefs.edit().remove("fbid").commit();
							
							requestFinish();
						}
					});

				}
			}

			// Logout failures are ignored: the stored token stays and the activity stays open.
			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});
	}

}
