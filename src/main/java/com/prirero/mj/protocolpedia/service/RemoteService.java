package com.prirero.mj.protocolpedia.service;

import android.content.Context;

import org.xmlpull.v1.XmlPullParserException;

public interface RemoteService {
	
	public void login(String username, String password) throws Exception, XmlPullParserException;
	
	public String addToThread(String threadId, String subject, String messageText, String photo);
	
	/**
	 * Takes the category id as an int, while Categories keeps categoryId as a String, so callers
	 * must convert it.
	 */
	public String addToTopic(int categoryId, String subject, String messageText, String photo);
	
	public String changeFavoriteProtocol(String protocolId,String change, Context context);
	
	public void getForumDiscussions(Context context) throws Exception;
	
	public void getCategories(Context context) throws Exception;
	
	public void getCategoryRelations(Context context) throws Exception;
	
	public void getProtocols(Context context) throws Exception;
	
	public void getProtocolReviews(Context context) throws Exception;
	
	public void getVideos(Context context) throws Exception;
	
	public void getContributors(Context context) throws Exception;
	
	public int getFavorites(Context context);
}
