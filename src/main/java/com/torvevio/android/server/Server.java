package com.torvevio.android.server;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A singleton class that manages communication with the backend.
 */
public final class Server {
    /** Represent the SDK is not ready to be accessed. */
	public final static int STATE_NOT_INITIALIZED = 0;
    /** Represent the SDK is still initializing. */
	public final static int STATE_LOADING = 1;
    /** Represent the SDK is ready to be called. */
	public final static int STATE_INITIALIZED = 2;
    /** Represent an error during Network initialization. */
	public final static int STATE_ERROR = 3;
	
	/**Representation for the flag when a request to the server was successfull*/
	public final static boolean REQUESTOK = true;
	/**Representation for the flag when a request to the server failed*/
	public final static boolean REQUESTFAIL = false;
	/**
	 * Appended to Constants.HOSTNAME; the revoke path ends in a slash because the network name
	 * follows it.
	 */
	private static String newSessionPath = "/v1/sessions";
	private static String publishPath = "/v1/sharing";
	private static String revokePermissionPath = "/v1/permissions/";
	
    /**
     * Set only by the static initialize; getInstance throws until then.
     */
    private static Server instance = null;

    private int state = STATE_NOT_INITIALIZED;
    
    private String applicationKey = "";
    private String applicationSecret = "";
    private String phoneUUID = "";
    private String deviceType = "android";
    private String sessionKey = null;
    private String iconUrl = null;
    private HashMap<String, Boolean> networks = new HashMap<String, Boolean>();
    
    /**
     * Create a TorveVio server.
     * 
     * @param application The Application used to read the device id
     * @param key The application key 
     * @param secret The application secret
     * @throws TorveVioException 
     */
    private Server(Application application, String key, String secret) throws TorveVioException {
    	// Store application details
    	applicationKey = key;
    	applicationSecret = secret;
    	// Retrieve phone details
    	TelephonyManager mTelephonyMgr = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	// Use the applicationKey and secret for an emulator.
    	phoneUUID = mTelephonyMgr.getDeviceId();
    	// A missing or all-zero id is replaced by key plus secret, so every emulator running the
    	// same app hashes to one value.
    	if (isEmulator(phoneUUID)) {
    		deviceType = "android-emulator";
    		phoneUUID = key+secret;
    	}
    	
    	// Hash the deviceID
    	MessageDigest sha = null;
    	try {
			sha = MessageDigest.getInstance("SHA-1");
    	    sha.update(phoneUUID.getBytes());
    	    byte[] sum = sha.digest();
    	    phoneUUID = new String();
    	    // Bytes widen to signed ints, so 0x0A gives "a" and a negative byte such as -100 gives
    	    // "ffffff9c"; the string length varies, and changing this formatting changes the
    	    // device_sha1 sent for the same device.
    	    for (int b : sum) {
    	        phoneUUID += Integer.toHexString(b);
    	    }
		} catch (NoSuchAlgorithmException e) {
			raiseTorveVioException("Could not get encryption algorithm", e);
		}
    }
    
    /** 
     * Retrieves the Server instance
     * @return the Server instance
     */
    public static Server getInstance() {
    	if (instance == null) {
        	throw new IllegalStateException("TorveVio server has not yet initialized, please call initialize first");
    	}
    	return instance;
    }
    
    /**Allows only one instance to be created*/
    public static synchronized void initialize(Application application, String key, String secret)  throws TorveVioException {
    	// The instance is stored before its network setup runs, so if that setup fails the
    	// instance stays in STATE_ERROR, and only the instance method initialize() can retry.
    	if (instance != null) {
        	throw new IllegalStateException("TorveVio server already initialized");
        }
    	// Create
    	instance = new Server(application, key, secret);
    	// Init
    	instance.initialize();
    }
    
    /**Don't allow clones*/
    @Override
    public Object clone() throws CloneNotSupportedException {
    	throw new CloneNotSupportedException();
    }
    
    /**
     * Returns the state of the server.
     * @return The state of the server
     * 
     */
    public int getState() {
        return state;
    }
    
    /**
     * Retrieves the networks for the server
     * @return A string array of networks
     */
    public String[] getKnownNetworks() {
    	// The order follows HashMap iteration; getNetworkIndex and the auth request codes use
    	// positions in this array.
    	return networks.keySet().toArray(new String[networks.size()]);
    }

    /**
     * Retrieves the icon URL for the server. This is the icon URL for the application
     * @return A string containing the icon url
     */
    public String getIconUrl() {
    	return iconUrl;
    }
    
    /**
     * Called to check if a network is authenticated.
     * 
     * @param networkName The network to check
     * @return true if authenticated otherwise false
     */
    public boolean isNetworkAuthenticated(String networkName) {
    	Boolean result = networks.get(networkName);
    	// A network the server never listed counts as not authenticated.
    	return (result == null? false : result.booleanValue());
    }

    /**
     * Called to update the authenticated state of a network
     * This must be used internally.
     * 
     * @param networkName The network to update
     */
    protected void setNetworkAuthenticated(String networkName) {
    	networks.put(networkName, new Boolean(true));
    }

    /**
     * Initialize the session
     * 
     * @throws TorveVioException 
     */
    public void initialize() throws TorveVioException {
		if (Log.isLoggable(Constants.TORVEVIO_LOG_TAG, Log.DEBUG)) {
			Log.d(Constants.TORVEVIO_LOG_TAG, "Initializing TorveVio session");
		}

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("app_key",applicationKey);
		params.put("app_secret",applicationSecret);
		params.put("device_sha1", phoneUUID);
		params.put("device_type", deviceType);

		// STATE_LOADING holds only for the duration of the request; a failed post leaves
		// STATE_ERROR and rethrows.
		state = STATE_LOADING;
		JSONObject jsonResponse;
		try {
			jsonResponse = postToClient(newSessionPath, params);
		}
		catch (TorveVioException pse) {
			state = STATE_ERROR;
			throw pse;
		}
		
        // Parse response
        try {
        	iconUrl = jsonResponse.getString("app_icon_url");
        	sessionKey = jsonResponse.getString("session_key");
        	JSONArray jsonNetworks = jsonResponse.getJSONArray("networks");
        	// Each element is a single-key object like {"<network>": true}; only its first key is
        	// read.
        	for (int i = 0; i < jsonNetworks.length(); i++) {
        		JSONObject jsonNetwork = jsonNetworks.getJSONObject(i);
                Iterator<?> iter = jsonNetwork.keys();
                String name = (String)iter.next();

                networks.put(name, jsonNetwork.getBoolean(name));
        	}
			// Reached only after every field parsed; networks added before a parse failure stay in
			// the map.
			state = STATE_INITIALIZED;
        } catch (JSONException jsone) {
        	// Session not initialized
        	state = STATE_ERROR;
        	String message = "Error while parsing server response of initialization call : " + jsone.toString();
        	raiseTorveVioException(message, jsone);
        }
    }
    
    /**
     * Starts the network authentication process by opening the NetworkAuth activity.
     * 
     * @param activity The Activity calling this function
     * @param networkName The name of the network to authenticate
     */
	public void startAuthentication(Activity activity, String networkName) {
    	// The request code is the network's position in getKnownNetworks, letting the caller map
    	// the result back; unknown names never open the activity.
    	int networkIndex = getNetworkIndex(networkName);
    	if (networkIndex == -1) {
    		throw new IllegalArgumentException(networkName + " is an unknown network name");
    	}
        Intent intent = new Intent(activity, NetworkAuth.class);
        intent.putExtra("network_name", networkName);
        intent.putExtra("session_key", sessionKey);
        activity.startActivityForResult(intent, networkIndex);
    }

    
	/**
	 * Called when the user wishes to remove a service
	 * 
	 * @param network The service to remove the user from
	 * @throws TorveVioException 
	 */
    public void removeNetwork(String network) throws TorveVioException {
    	try {
        	HttpPost httppost = new HttpPost(Constants.HOSTNAME + revokePermissionPath + network);
        	// Sends the body with the headers instead of waiting for a 100 Continue reply.
        	HttpProtocolParams.setUseExpectContinue(httppost.getParams(), false);
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        	nameValuePairs.add(new BasicNameValuePair("session_key", sessionKey));
        	// The delete is sent as a form POST carrying _method=delete.
        	nameValuePairs.add(new BasicNameValuePair("_method", "delete"));
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        	
        	HttpClient client = new DefaultHttpClient();
        	HttpResponse response = client.execute(httppost);
        	HttpEntity entity = response.getEntity();
        	InputStream instream = entity.getContent();
        	int responseCode = response.getStatusLine().getStatusCode();
        	// Any status above 201 Created throws, leaving the network's flag unchanged.
        	if (responseCode > HttpStatus.SC_CREATED) {
    			String contents = convertStreamToString(instream);
    			String message = "failure while revoking network " + network + " (response code " + responseCode + " returned) : " + contents;
	        	raiseTorveVioException(message, null);
        	}
        	client.getConnectionManager().shutdown();
        	// A revoked network stays known, marked false.
        	networks.put(network, new Boolean(false));
        	
        } catch (IOException e) {
        	String message = "error while revoking network " + network + " : " + e.toString();
        	raiseTorveVioException(message, e);
        }
    }
    
	/**
	 * Sends a message to the server which will post it to a list of networks
	 * 
	 * @param networks
	 *            A string array containing the list of networks the message
	 *            should be posted too
	 * @param userMessage
	 *            The text to be posted in a service
	 * @param developerMessage
	 *            The text of the message the developer wants saved into the
	 *            metadata
	 * @param contentUrl
	 *            The image URL that will be displayed as part of the post
	 * 
	 * @throws TorveVioException
	 */
	public void publishMessage(String[] networks, String userMessage,
			String developerMessage, String contentUrl)
			throws TorveVioException {

		ArrayList<String> networkList = new ArrayList<String>();
		for (String network : networks) {
			networkList.add(network);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("session_key", sessionKey);
		params.put("network_names", networkList);
		params.put("user_message", userMessage);
		params.put("developer_message", developerMessage);
		// network_names is always a list, possibly empty; other null or empty values are dropped
		// because createJSONObject rejects null.
		params.put("content_url", contentUrl);

		// Remove null values
		HashMap<String, Object> sanatizedParams = removeBlankOrNullValues(params);

		// Send to server
		postToClient(publishPath, sanatizedParams);
	}

	/**
	 * Cleans the HashMap before converting to JSON
	 * 
	 * @param params
	 *            The parameters to clean
	 */
	private HashMap<String, Object> removeBlankOrNullValues(
			HashMap<String, Object> params) {
		HashMap<String, Object> sanatizedParams = new HashMap<String, Object>();
		for (String key : params.keySet()) {
			// Only the exact empty string counts as blank; whitespace-only text is kept.
			if (!(params.get(key) == null || params.get(key).equals(""))) {
				sanatizedParams.put(key, params.get(key));
			}
		}
		return sanatizedParams;
	}

	/**
	 * Generic Post method for supporting multiple API calls
	 * 
	 * @param path
	 *            The API path
	 * @param params
	 *            The parameters sent as JSON
	 */
	private JSONObject postToClient(String path, HashMap<String, ?> params)
			throws TorveVioException {
		try {
			HttpPost httppost = new HttpPost(Constants.HOSTNAME + path);
			HttpProtocolParams.setUseExpectContinue(httppost.getParams(), false);
			httppost.setEntity(createJSONObject(params));

			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			// The body is read before the status check so a failure message can include it.
			String stringResponse = convertStreamToString(instream);
			client.getConnectionManager().shutdown();
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode > HttpStatus.SC_CREATED) {
				String message = "failure while connecting to server (response code "
						+ responseCode
						+ " returned) : "
						+ stringResponse;
				raiseTorveVioException(message, null);
			}
			// An empty or whitespace-only body yields null; publishMessage ignores the result.
			if (!stringResponse.trim().equals("")) {
				return new JSONObject(stringResponse);
			}
		} catch (IOException ioe) {
			String message = "failure while connecting to server : "
					+ ioe.toString();
			raiseTorveVioException(message, ioe);
		} catch (JSONException jsone) {
			String message = "failure while connecting to server : "
					+ jsone.toString();
			raiseTorveVioException(message, jsone);
		}
		// Reached only for an empty body, since raiseTorveVioException always throws.
		return null;
	}

    /**
     * Raise a new TorveVioException.
     * 
     * @param message The message that should be shown with the exception.
     * @param throwable The cause for the exception.
     */
    private void raiseTorveVioException(String message, Throwable throwable) throws TorveVioException {
		if (Log.isLoggable(Constants.TORVEVIO_LOG_TAG, Log.DEBUG)) {
			Log.d(Constants.TORVEVIO_LOG_TAG, message);
		}
		// Always throws; callers rely on this to leave their method.
		throw new TorveVioException(message, throwable);
    }
    
    /**
	 * Creates a JSON entity from an HashMap<String,Object>
	 * 
	 * @param hashmap
	 *            The values, either strings or lists of strings
	 * 
	 * @return The JSON entity, or null if it could not be built
	 */
	private JSONEntity createJSONObject(HashMap<String, ?> hashmap) {
		
		// Accepts only String and ArrayList values; anything else, null included, throws an
		// unchecked IllegalArgumentException. Returns null when the JSON or its encoding fails.
		String[] keyset = hashmap.keySet().toArray(
				new String[hashmap.size()]);
		
		JSONStringer js = new JSONStringer();
		UnsupportedEncodingException uee_exception = null;
		JSONException json_exception = null;
		JSONEntity jsonObj = null;
		try {
			js.object();
			for (String key : keyset) {
				Object value = null;
				if (hashmap.get(key) instanceof String) {
					value = hashmap.get(key);
				} else {
					if (hashmap.get(key) instanceof ArrayList) {
						value = createNetworkArray(hashmap.get(key));
					} else {
						throw new IllegalArgumentException(
								"parameter type not accepted");
					}
				}

				js.key(key);
				js.value(value);
			}
			js.endObject();
			jsonObj = new JSONEntity(js.toString());
		} catch (JSONException e) {
			json_exception = e; // Store the exception
			Log.d(Constants.TORVEVIO_LOG_TAG, "unable to construct json: " + json_exception.toString());
		} catch (UnsupportedEncodingException e) {
			uee_exception = e; // Store the exception
			Log.d(Constants.TORVEVIO_LOG_TAG, "unable to encode json: " + uee_exception.toString());
		}

		// Return null if building the entity failed
		if (json_exception != null)
			return null;
		else if (uee_exception != null)
			return null;
		else
			return jsonObj;
	}

	/**
	 * Goes through an ArrayList<String> and returns it as a JSONArray.
	 * 
	 * @param o
	 *            The list from createJSONObject
	 * 
	 * @return JSONArray
	 */
	private JSONArray createNetworkArray(Object o) {
		JSONArray networkArray = new JSONArray();

		ArrayList<String> stringArrayList = (ArrayList<String>) o;
		String[] stringArray = stringArrayList.toArray(new String[stringArrayList.size()]);
		for (String network : stringArray) {
			networkArray.put(network);
		}
		return networkArray;
	}

	private static String convertStreamToString(InputStream is) {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4096);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gains "\n", so line endings are normalized; a
				// read error returns the text read so far.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed on every path.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

    
    private int getNetworkIndex(String networkName) {
    	int selectedIndex = -1;
    	// Returns the first matching position, or -1.
    	for (int i = 0; i < getKnownNetworks().length; i++) {
        	if (getKnownNetworks()[i].equals(networkName)) {
        		selectedIndex = i;
        		break;
        	}
    	}
    	return selectedIndex;
    }
	
	/**
	 * Treats a missing, empty or numerically zero device id as an emulator.
	 * @param device_id The device id
	 */
	private boolean isEmulator(String device_id) {
    	boolean result = false;
    	try {
        	// Any nonzero 15-digit id exceeds 2147483647 and throws, so it counts as a real
        	// device; so does any non-numeric id.
        	if (device_id == null || device_id.length() == 0 || Integer.parseInt(device_id) == 0) {
        		result = true;
        	}
    	} catch (NumberFormatException nfe) {
    		result = false;
    	}
    	return result;
	}
	
	/**
	 * Only the Content-Type header is changed to JSON; StringEntity still encodes the text.
	 */
	class JSONEntity extends StringEntity {
	    public JSONEntity(String text) throws UnsupportedEncodingException {
	        super(text);
	    }
	    @Override
	    public Header getContentType() {
	        return new BasicHeader("Content-Type", "application/json");
	    }
	}
	

}
