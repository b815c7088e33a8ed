package com.prirero.mj.protocolpedia.util;

import java.io.InputStream;

/* An abstract base class for implementing a feed parser. 
 * Since we're not requiring the implementing classes 
 * to be written in one particular way, this abstract base serves
 * simply as a contract, and provides some static fields 
 * that can be used by any feed parser implementation.
 */
public abstract class BaseFeedParser implements FeedParser {

  // names of the XML tags
  static final String PUB_DATE = "pubDate";
  static final String DESCRIPTION = "description";
  static final String LINK = "link";
  static final String ITEM = "item";
  static final String KEY = "key";
  static final String VALUE = "value";

  protected BaseFeedParser(String feedUrl){
  }

  protected InputStream getInputStream() {
	return null;
  }
}
