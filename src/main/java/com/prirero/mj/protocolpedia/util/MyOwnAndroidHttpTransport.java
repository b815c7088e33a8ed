/*
 * Performs a SOAP call with ksoap2 and inserts each returned object as one row into a table named
 * by the caller. call sends the request and walks the response vector. Each child property holds a
 * column name in its first entry and a value in its second, and the pairs of one object become a
 * single parameterized insert. It returns the number of response objects, or -1 when an exception
 * is caught, and closes the database on both paths. getServiceConnection supplies the Android
 * connection used for the request.
 */
package com.prirero.mj.protocolpedia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.ksoap2.transport.AndroidServiceConnection;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Custom http transport interface, used for performing web service calls
 * 
 */
public class MyOwnAndroidHttpTransport extends AndroidHttpTransport
{
  public String toStoreURL=null;
  public String dbURL= "/data/data/com.prirero.mj.protocolpedia/databases/protocolpedia.db";

  public MyOwnAndroidHttpTransport(String url) 
  {
    super(url);
  }
  
  
  /**
   * @param soapAction soap action
   * @param envelope envelope
   * @param context activity context
   * @param insertInto table to insert the returned rows into
   * @return number of returned elements, or -1 on failure
   */
  public int call(String soapAction, SoapEnvelope envelope,Context context,String insertInto)
     throws IOException, XmlPullParserException, InterruptedIOException, Exception 
  {
    int returnValue = -1;

    // A null action is sent as a literal pair of double quotes, which is an empty quoted
    // SOAPAction.
    if (soapAction == null)
       soapAction = "\"\"";

    createRequestData(envelope);
    DataBaseHelper myDb = new DataBaseHelper(context);

    SQLiteDatabase db = myDb.getWritableDatabase();

    try 
    {
        call(soapAction, envelope);

      @SuppressWarnings("unchecked")
	  Vector<SoapObject> store=(Vector) ((SoapSerializationEnvelope)envelope).getResponse();

      ArrayList<String> mFields;
      ArrayList<String> mValues;
      SoapObject value;

      mFields=new ArrayList<String>();
      mValues=new ArrayList<String>();
      
      int storeCount = store.size();
      for (int counter = 0; counter <storeCount ;counter++ )
      {

    	  value = store.get(counter);
          for (int i = 0; i < value.getPropertyCount(); i++)
          {
        		 String obj = (String) ((SoapObject)value.getProperty(i)).getProperty(0);

                 if (obj != null)
                 {
                 	// Column names are wrapped in backticks with any inner backtick doubled, so
                 	// a`b becomes `a``b`.
                 	obj = "`" + obj.replace("`", "``") + "`";
                 	mFields.add(obj);
                 	obj = (String) ((SoapObject)value.getProperty(i)).getProperty(1);
                 	// A null value is stored as an empty string, which keeps mValues as long as
                 	// mFields so the placeholder count matches.
                 	if (obj == null)
                 	   mValues.add("");

                 	else 
                 	{
                 		mValues.add(obj);
                 	}
                 }           
          }
          if (mFields.size() > 0)
          {
        	  // ArrayList.toString gives [`a`, `b`]. Swapping the brackets yields the column list
        	  // (`a`, `b`), and two values give the placeholders (?, ?).
        	  String fields = mFields.toString();
        	  fields = fields.replace("[", "(");
        	  fields = fields.replace("]", ")");

        	  String values = "(" + TextUtils.join(", ", Collections.nCopies(mValues.size(), "?")) + ")";

        	  String sql = "insert into " + insertInto +" "+ fields + " values " + values;
        	  sql = sql.trim();

        	  try
        	  {
        		  // An insert that throws is skipped, so later objects are still stored, and
        		  // storeCount still counts the skipped object.
        		  db.execSQL(sql, mValues.toArray());
        	  }
        	  catch (Exception ex)
        	  {

        	  }
          }

          // Both lists are cleared for each object, so every insert holds only that object's
          // pairs.
          mFields.clear();
          mValues.clear();

      }
      returnValue = storeCount;
      db.close();
      myDb.close();
    }
    catch (SoapFault e)
    {
    	Log.d("soapFault",e.faultstring);
    	e.printStackTrace();
    	returnValue = -1;
    	db.close();
        myDb.close();
    }
    catch ( Exception ex )
    {
    	ex.printStackTrace();
    	returnValue = -1;
    	db.close();
        myDb.close();
    }

    return (returnValue);

  }
  
  /**
   * Throws "No Network" when the active network's state is not CONNECTED, and otherwise returns
   * true.
   */
  private boolean checkConnection(Context activity)
    throws Exception
  {
      ConnectivityManager connec = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connec.getActiveNetworkInfo().getState() !=  NetworkInfo.State.CONNECTED ) 
      {

          Log.d("Exception","is thrown");

          throw new Exception("No Network");
          

      }
      if (connec.getActiveNetworkInfo().getState() !=  NetworkInfo.State.CONNECTED ) 
      {

    	  throw new Exception ("No network");

      }
      return true;
  }

  @Override
  protected ServiceConnection getServiceConnection() throws IOException {
      return new AndroidServiceConnection(url);
  }
}
