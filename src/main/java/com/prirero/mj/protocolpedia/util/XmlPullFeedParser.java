package com.prirero.mj.protocolpedia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* A feed parser that uses XML Pull Parser and stores the parsed
 * items in the local database. It extends BaseFeedParser and so
 * implements the FeedParser interface.
 */
public class XmlPullFeedParser extends BaseFeedParser 
{
  StringBuilder builder = new StringBuilder();
  int whichItemFlag=0;
  
  SQLiteDatabase db;
  DataBaseHelper myDB;
	  
  SharedPreferences myPrefs;
  SharedPreferences.Editor myPrefsEditor;
  
  Context thisContext;
  
  public XmlPullFeedParser(String feedUrl) 
  {
    super(feedUrl);
  }
  
  public void parse(InputStream stream,Context context,String sqlHeader) throws XmlPullParserException,IOException 
  {

	    XmlPullParser parser = Xml.newPullParser();
	    
	    thisContext=context;
	    myDB=new DataBaseHelper(thisContext);
	    myPrefs=context.getSharedPreferences("myData",Context.MODE_PRIVATE);
	    
	    try 
	    {
	      parser.setInput(stream, "UTF-8");
	      int eventType = parser.getEventType();
	      boolean done = false;
	      // using sqlite db to save the data
	      db = myDB.getWritableDatabase();
	      
	      while (eventType != XmlPullParser.END_DOCUMENT && !done)
	      {
	        
	        switch (eventType) {
	          case XmlPullParser.START_TAG:
	            String name = parser.getName();
	            String attributeKey = parser.getAttributeCount() > 0 ? parser.getAttributeName(0) : null;
	        	
	            if (name.equalsIgnoreCase(ITEM))
	            {
	            	//if attribute name is null, means not key-value pair
	            	if (attributeKey != null)
	            		builder.append("(");
	            	//whichItemFlag is used to identify key-value tags to be used
	            	whichItemFlag++;
	            }
	            else if (name.equalsIgnoreCase(VALUE))
	            {
	            	//read the element text and escape single quotes
	            	builder.append("'"+parser.nextText().replaceAll("'", "''")+"',");
	            }
	            break;

	          case XmlPullParser.END_TAG:
	            String endName = parser.getName();
	            if (endName.equalsIgnoreCase(ITEM)) {
	              
	            	whichItemFlag--;
	            	if (whichItemFlag ==0)
	            	{
	            		//delete the last ',' character in sql string builder object
	            		builder.delete(builder.length()-1, builder.length());
	            		builder.append(")");
	            		db.execSQL(sqlHeader + builder.toString());
	            	    builder.delete(0, builder.length());
	            	}
	            }
	            break;
	        }
	        eventType = parser.next();
	      }
	      
	    } finally {

	    	db.close();
	 	    myDB.close();
	   }
  }
  
  @Override
  public void parse() {
  }
}
