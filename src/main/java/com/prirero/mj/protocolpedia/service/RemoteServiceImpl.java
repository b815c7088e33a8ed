/*
 * Talks to a remote SOAP service on behalf of the app: it logs in, keeps the returned session id
 * for one hour, and pulls catalogue data page by page into the local database. The bulk getters
 * (protocols, categories, relations, reviews, discussions, videos, contributors) all loop over
 * invokeMethod, which builds a request carrying the running ReceivedCount and hands it to
 * makeCall, whose transport returns how many rows one page held. The favourites, thread and topic
 * calls need the session from login, sent both as a SessionId element and as a PHPSESSID cookie,
 * and report failure through return values instead of exceptions.
 */
package com.prirero.mj.protocolpedia.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prirero.mj.protocolpedia.util.CryptoUtils;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;
import com.prirero.mj.protocolpedia.util.MyOwnAndroidHttpTransport;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteServiceImpl implements RemoteService {
	
	private static final String TAG = "Service";
	/**
	 * Created lazily by getInstance on first use; every later call gets the same object, so the
	 * session id and user name are shared by all callers.
	 */
	private static RemoteServiceImpl singleTon;
	private String user_name;
	/**
	 * Base address comes from a system property (with a built-in default), read once when the
	 * class loads; URL_JSON shares that base but points at a JSON endpoint.
	 */
	private static String URL = System.getProperty("protocolpedia.service", "http://www.protocolpedia.com/protocolservice") + "/protocolservice.php";
	public static  String URL_JSON = System.getProperty("protocolpedia.service", "http://www.protocolpedia.com/protocolservice") + "/json/index.php?method=";
	private static String NAMESPACE = "http://example.org/temperature";
	private String sessionId;
	DataBaseHelper myDb;
	SharedPreferences myPrefs;
	SharedPreferences.Editor myPrefsEditor;
	
	private RemoteServiceImpl(){}
	 
	/**
	 * No public constructor exists, so this is the only way to obtain the service.
	 */
	public static RemoteServiceImpl getInstance() {
	   if (singleTon == null) {
	    singleTon = new RemoteServiceImpl();
	   }
	 return singleTon;
	}
	
	

	@Override
	public void login(String userName, String password) throws Exception, XmlPullParserException {

		    String METHOD_NAME = "Login";
		    String SOAP_ACTION = "urn:protocolpedia#Login";
		 
		    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		    // The credentials are nested inside a LoginRequest child element rather than placed
		    // directly on the method element.
		    SoapObject loginRequestElement = request.addProperty("LoginRequest", "");
		    loginRequestElement.addProperty("Username",userName);


			try{
				// If encryption throws, the exception is only printed and the request is sent
				// without a CoveredPassword element.
				String coveredPassword = CryptoUtils.encrypt("1234567890",password);
				loginRequestElement.addProperty("CoveredPassword",coveredPassword);
				Log.d("login","userName = "+userName);
			 	}catch(Exception ex){
			 		ex.printStackTrace();
			 	}
		    
		    		 
		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.setOutputSoapObject(request);

		    AndroidHttpTransport httpTransport = new AndroidHttpTransport(URL);

		    httpTransport.debug = true;
		    httpTransport.call(SOAP_ACTION, envelope);


			Log.d("env",""+envelope.getResponse().getClass());
			// The response is cast to String and stored as the session id; setSessionId also
			// stamps the current time, starting the one-hour lifetime.
			setSessionId((String) envelope.getResponse());

		    // Since the session was just stamped, this is non-null exactly when the server
		    // returned a non-null response, and only then is the user name remembered.
		    if(getSessionId() != null){
		    	setUser_name(userName);
		    }
	}

	@Override
	public void getProtocols(Context context) throws Exception {
		 
		    String METHOD_NAME = "GetProtocols";
		    String SOAP_ACTION = "urn:protocolpedia#GetProtocols";
			Log.d("service","getProtocols");
		    int rowCount = 0;
		    int receivedCount = 0;
		    
		    // Pages are 200 rows; a short page ends the loop. With 450 rows the calls use
		    // ReceivedCount 0, 200 and 400, getting 200, 200 and 50; with exactly 400 rows a third
		    // call returns 0 and stops.
		    while(true){
		    	rowCount = invokeMethod(METHOD_NAME, SOAP_ACTION, context,"protocols",receivedCount);
		    	System.gc();
		    	if(rowCount < 200)break;
		    	else receivedCount=receivedCount+rowCount;
		    }
		    
			// Runs only after every page has been received, since a failing page makes
			// invokeMethod throw and skips this step.
			DataBaseHelper myDB = new DataBaseHelper(context);
			myDB.refreshProtocolData();
	}
	

	/**
	 * insertInto names both the request element to send and the target handed on to the transport;
	 * the return value is the row count for this page.
	 */
	private int invokeMethod(String METHOD_NAME, String SOAP_ACTION,Context context,String insertInto,int receivedCount) 
			throws Exception {
		   
		    Log.d(TAG,"invokeMethod");
			SoapObject request = getSoapObject(METHOD_NAME);
			SoapObject requestElement;
			
			// Each explicit branch yields the same element name as the fallback would (the method
			// name plus "Request"); videos, categories and contributors rely on the fallback.
			if(insertInto.equals("discussions")){
			requestElement= request.addProperty("GetForumDiscussionsRequest", "");
			requestElement.addProperty("ReceivedCount",receivedCount);
			}
			else if (insertInto.equals("categoryrelations")){
				requestElement= request.addProperty("GetCategoryRelationsRequest", "");
				requestElement.addProperty("ReceivedCount",receivedCount);
			}else if (insertInto.equals("protocols")){
				requestElement= request.addProperty("GetProtocolsRequest", "");
				requestElement.addProperty("ReceivedCount",receivedCount);
			}else if (insertInto.equals("protocolreviews")){
				requestElement= request.addProperty("GetProtocolReviewsRequest", "");
				requestElement.addProperty("ReceivedCount",receivedCount);
			}else{
				requestElement= request.addProperty(METHOD_NAME + "Request", "");
				requestElement.addProperty("ReceivedCount",receivedCount);
			}
			
			SoapSerializationEnvelope envelope = getEnvelope(request);
			final int tempInt = makeCall(envelope,METHOD_NAME,SOAP_ACTION,context,insertInto); 
			// a failed call answers -1, which the paging loops would take for the last page
			if (tempInt < 0) throw new Exception(METHOD_NAME + " failed");
		    return tempInt;		
	}
	
		
	/**
	 * The row count is whatever the custom transport's call returns; it is given the context and
	 * target name so it can handle the response itself.
	 */
	public int makeCall(SoapSerializationEnvelope envelope,String METHOD_NAME,String SOAP_ACTION,Context context,String insertInto) throws Exception{
		
		Log.d(TAG,"MakeCall");
	       MyOwnAndroidHttpTransport httpTransport = new MyOwnAndroidHttpTransport(URL);
	       httpTransport.debug = true;
	       int tempInt = httpTransport.call(SOAP_ACTION, envelope,context,insertInto);
	       envelope.addMapping(NAMESPACE,"Categories",Categories.class);

	   	    return tempInt;

	    
		
	}
	


	/**
	 * Only the paged calls use this helper, so only they send envelopes with the dotNet flag set;
	 * the other calls build plain VER11 envelopes.
	 */
	private SoapSerializationEnvelope getEnvelope(
			SoapObject request) {

	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    envelope.dotNet = true;
	    envelope.setOutputSoapObject(request);
	    return envelope;
	}



	private SoapObject getSoapObject(String METHOD_NAME) {
		return new SoapObject(NAMESPACE, METHOD_NAME);
	}



	@Override
	public void getCategoryRelations(Context context) throws Exception {

		    String METHOD_NAME = "GetCategoryRelations";
		    String SOAP_ACTION = "urn:protocolpedia#GetCategoryRelations";
			Log.d("service","getCategoryRelations");
		    int rowCount = 0;
		    int receivedCount = 0;
		    
		    // Same 200-row paging as getProtocols, but no database refresh follows.
		    while(true){
		    	rowCount = invokeMethod(METHOD_NAME, SOAP_ACTION, context,"categoryrelations",receivedCount);
		    	System.gc();
		    	if(rowCount < 200)break;
		    	else receivedCount=receivedCount+rowCount;
		    }
	}

	
	
	@Override
	public void getProtocolReviews(Context context) throws Exception {

	    String METHOD_NAME = "GetProtocolReviews";
	    String SOAP_ACTION = "urn:protocolpedia#GetProtocolReviews";
		// Logs the relations tag although it fetches reviews.
		Log.d("service","getCategoryRelations");
	    int rowCount = 0;
	    int receivedCount = 0;
	    
	    while(true){
	    	rowCount = invokeMethod(METHOD_NAME, SOAP_ACTION, context,"protocolreviews",receivedCount);
	    	System.gc();
	    	if(rowCount < 200)break;
	    	else receivedCount=receivedCount+rowCount;
	    }
}


	@Override
	public void getForumDiscussions(Context context) throws Exception {

	    String METHOD_NAME = "GetForumDiscussions";
	    String SOAP_ACTION = "urn:protocolpedia#GetForumDiscussions";
		Log.d("service","getForumDiscussions");
	    int rowCount = 0;
	    int receivedCount = 0;
			// SOAP faults are logged with their fault string and rethrown, so callers still see
			// the failure; other exceptions are printed and rethrown as well.
			try{	
			    while(true){
			    	rowCount = invokeMethod(METHOD_NAME, SOAP_ACTION, context,"discussions",receivedCount);
			    	System.gc();
			    	if(rowCount < 200)break;
			    	else receivedCount=receivedCount+rowCount;
			    }
				// Inside the try, so a failed page skips the forum refresh.
				new DataBaseHelper(context).refreshForumData();
				
			}catch(SoapFault fault){
				Log.d("soapFault", fault.faultstring);
				fault.printStackTrace();
				throw fault;
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}

}


	@Override
	public void getVideos(Context context) throws Exception {

		   String METHOD_NAME = "GetVideos";
		    String SOAP_ACTION = "urn:protocolpedia#GetVideos";
			Log.d("service","getVideos");
		    int rowCount = 0;
		    int receivedCount = 0;
		    
		    // Sent under the fallback element name, GetVideosRequest.
		    while(true){
		    	rowCount = invokeMethod(METHOD_NAME, SOAP_ACTION, context,"videos",receivedCount);
		    	System.gc();
		    	if(rowCount < 200)break;
		    	else receivedCount=receivedCount+rowCount;
		    }
	}


	@Override
	public void getCategories(Context context) throws Exception {

		    String METHOD_NAME = "GetCategories";
		    String SOAP_ACTION = "urn:protocolpedia#GetCategories";
			Log.d("service","getCategories");
		    int rowCount = 0;
		    int receivedCount = 0;
		    
		    while(true){
		    	rowCount = invokeMethod(METHOD_NAME, SOAP_ACTION, context,"categories",receivedCount);
		    	System.gc();
		    	if(rowCount < 200)break;
		    	else receivedCount=receivedCount+rowCount;
		    }
	}



	@Override
	public void getContributors(Context context) throws Exception {
		   String METHOD_NAME = "GetContributors";
		    String SOAP_ACTION = "urn:protocolpedia#GetContributors";
			Log.d("service","getContributors");
		    int rowCount = 0;
		    int receivedCount = 0;
		    
		    while(true){
		    	rowCount = invokeMethod(METHOD_NAME, SOAP_ACTION, context,"contributors",receivedCount);
		    	System.gc();
		    	if(rowCount < 200)break;
		    	else receivedCount=receivedCount+rowCount;
		    }
	}




	@Override
	public int getFavorites(Context context) {

	    String METHOD_NAME = "GetFavorites";
	    String SOAP_ACTION = "urn:protocolpedia#GetFavorites";
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapObject getFavoritesRequestElement = request.addProperty("GetFavoritesRequest", "");
		// When the hour has passed getSessionId gives null, and that null goes into both this
		// element and the cookie text below.
		getFavoritesRequestElement.addProperty("SessionId",getSessionId());
		    	
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    envelope.setOutputSoapObject(request);
	    AndroidHttpTransport httpTransport = new AndroidHttpTransport(URL);
	     String sessionCookie = "PHPSESSID="+getSessionId()+"; path=/";
	    

        List headers = new ArrayList();
        HeaderProperty hProperty =
            new HeaderProperty("Cookie",sessionCookie );
        headers.add(hProperty);
	    int returnInt = 0;
	    	try{
	     	   httpTransport.debug = true;
	    	
	          httpTransport.call(SOAP_ACTION, envelope,headers);
			  Log.d("env",""+envelope.getResponse().getClass());
		      Vector<?> favorites = (Vector<?>) envelope.getResponse();
		    	// Each element of the response Vector is treated as a SoapObject row; the cast is
		    	// unchecked.
		    	writeFavoriteProtocolsToDb((Vector<SoapObject>) favorites, context);
		      returnInt = 1;
	        }catch(SoapFault fault){
			Log.d("soapFault", fault.faultstring);
			fault.printStackTrace();
			returnInt = -1;
	        }catch(Exception e){
	        	e.printStackTrace();
	        	returnInt = -2;
	        }
	    return returnInt;
	}


	/**
	 * Replaces the local favourites with the server's list; an empty list leaves no protocol
	 * flagged and the favourites table empty.
	 */
	private void writeFavoriteProtocolsToDb(
			Vector<SoapObject> favorites, Context context) {

		myDb = new DataBaseHelper(context);
		
		Log.d("here","here");
		SQLiteDatabase db = myDb.getWritableDatabase();
		Log.d("here1.5","here1.5");
		// Clearing old flags and emptying the table first is what removes favourites dropped on
		// the server; otherwise they would stay flagged.
		db.execSQL("update protocols set favoriteflag = null where favoriteflag = 'yes'");
		Log.d("here2","here2");
		db.execSQL("delete from favoriteprotocols");
		Log.d("here3","here3");
		int textArraySize = favorites.size();
		for(int i=0;i<textArraySize;++i){
			SoapObject row = favorites.get(i);
			SoapObject item = (SoapObject) row.getProperty(0);
			// Expects each row to wrap one object whose second property is the protocol id; a
			// different shape throws from here.
			String protocolId = item.getProperty(1).toString();
			String sql = "insert into favoriteprotocols (protocolid) values (?)";
			Log.d("getProt",sql+" "+protocolId);
			// Bound as a parameter rather than concatenated into the SQL text.
			db.execSQL(sql, new Object[]{protocolId});
		}
		
      // Flags are set from the refilled table in one statement after all inserts.
      db.execSQL("update protocols set favoriteflag = 'yes' where protocolid in (select protocolid from favoriteprotocols)");

      db.close();
      myDb.close();
	}

	@Override
	public String changeFavoriteProtocol(String protocolId, String change,Context context) {
		Log.d("cFP",protocolId+" "+change);
		
		String METHOD_NAME = "ChangeFavoriteProtocol";
		String SOAP_ACTION = "urn:protocolpedia#ChangeFavoriteProtocol";
			
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapObject changeFavoriteProtocolRequestElement = request.addProperty("ChangeFavoriteProtocolRequest", "");
			    	
		changeFavoriteProtocolRequestElement.addProperty("SessionId",getSessionId());
		changeFavoriteProtocolRequestElement.addProperty("ProtocolId",protocolId);
		changeFavoriteProtocolRequestElement.addProperty("Change",change);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		AndroidHttpTransport httpTransport = new AndroidHttpTransport(URL);
		String sessionCookie = "PHPSESSID="+getSessionId()+"; path=/";
		
	    List headers = new ArrayList();
	    HeaderProperty hProperty =
	    new HeaderProperty("Cookie",sessionCookie );
	    headers.add(hProperty);
		String returnString = null;
		try{
			   httpTransport.debug = true;
				
			  httpTransport.call(SOAP_ACTION, envelope,headers);
			  Log.d("env",""+envelope.getResponse().getClass()+" ... " +envelope.getResponse().toString() );
			  returnString = (String) envelope.getResponse();
		}catch(SoapFault fault){
			Log.d("soapFault", fault.faultstring);
			fault.printStackTrace();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		return returnString;
	}

	/**
	 * Setting the id always restarts the session clock, so the hour counts from the last login.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		setSessionAge(System.currentTimeMillis());
	}


	/**
	 * Epoch milliseconds of the last setSessionId; starts at 0, so before any login getSessionId
	 * returns null.
	 */
	private long sessionAge;

	public String getSessionId() {

		// Expires strictly after 3,600,000 ms: stamped at t, it still returns the id at t +
		// 3,600,000 and null at t + 3,600,001.
		if(System.currentTimeMillis() > getSessionAge()+(60*60*1000)){//an hour
			return null;
		}
		return sessionId;
		}

	@Override
	public String addToThread(String threadId, String subject,
			String messageText, String photo) {
		Log.d("addToThread",threadId+"..."+subject+"..."+messageText+"..."+photo);
		String METHOD_NAME = "AddToThread";
		String SOAP_ACTION = "urn:protocolpedia#AddToThread";
			
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapObject addToThreadRequestElement = request.addProperty("AddToThreadRequest", "");
			    	
		addToThreadRequestElement.addProperty("SessionId",getSessionId());
		addToThreadRequestElement.addProperty("Subject",subject);
		addToThreadRequestElement.addProperty("MessageText",messageText);
		addToThreadRequestElement.addProperty("ThreadId",threadId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		AndroidHttpTransport httpTransport = new AndroidHttpTransport(URL);
		String sessionCookie = "PHPSESSID="+getSessionId()+"; path=/";
	    List headers = new ArrayList();
	    HeaderProperty hProperty =
	    new HeaderProperty("Cookie",sessionCookie );
	    headers.add(hProperty);
		try{
			   httpTransport.debug = true;
				
			  httpTransport.call(SOAP_ACTION, envelope,headers);
			  Log.d("env",""+envelope.getResponse().getClass()+" ... " +envelope.getResponse().toString() );
			  // Any failure, including a non-String response, falls through to the literal "fail".
			  return 	(String) envelope.getResponse();
		}catch(SoapFault fault){
			Log.d("soapFault", fault.faultstring);
			fault.printStackTrace();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		return "fail";
	}

	@Override
	public String addToTopic(int categoryId, String subject, String messageText,
			String photo) {
		String METHOD_NAME = "AddToTopic";
		String SOAP_ACTION = "urn:protocolpedia#AddToTopic";
			
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapObject addToTopicRequestElement = request.addProperty("AddToTopicRequest", "");
			    	
		addToTopicRequestElement.addProperty("SessionId",getSessionId());
		addToTopicRequestElement.addProperty("Subject",subject);
		addToTopicRequestElement.addProperty("MessageText",messageText);
		addToTopicRequestElement.addProperty("CategoryId",categoryId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		AndroidHttpTransport httpTransport = new AndroidHttpTransport(URL);
		String sessionCookie = "PHPSESSID="+getSessionId()+"; path=/";
	    List headers = new ArrayList();
	    HeaderProperty hProperty =
	    new HeaderProperty("Cookie",sessionCookie );
	    headers.add(hProperty);
	    int tempInt;
	    String errorString = "fail";
		try{
			   httpTransport.debug = true;
				
			  httpTransport.call(SOAP_ACTION, envelope,headers);
			  Log.d("env",""+envelope.getResponse().getClass()+" ... " +envelope.getResponse().toString() );
			  // The server is expected to answer with an Integer; anything else throws a
			  // ClassCastException and lands in the generic handler.
			  tempInt =  (Integer) envelope.getResponse();
			  errorString = new Integer(tempInt).toString();
		}catch(SoapFault fault){
			Log.d("soapFault", fault.faultstring);
			fault.printStackTrace();
			// The leading space in front of the fault string is part of the returned text.
			errorString = " "+fault.faultstring;
	    }catch(Exception e){
	    	// The returned value is the exception's message, which can itself be null.
	    	errorString = e.getMessage();
	    
	    }
		return errorString;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setSessionAge(long sessionAge) {
		this.sessionAge = sessionAge;
	}

	public long getSessionAge() {
		return sessionAge;
	}


	
}
