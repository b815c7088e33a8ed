/*
 * Holds the shared strings used to talk to the web service: endpoint URLs built from a base
 * address, the request and JSON reply keys, and the Response values the activities compare
 * against. All are static finals, set once when the class is first loaded.
 */
package com.prirero.mj.protocolpedia;

public class Global {

	/**
	 * Read from the protocolpedia.api system property, with a built-in default, once at class
	 * load; setting the property later changes neither this nor the URLs built from it.
	 */
	public static final String SERVER_ADDRESS = System.getProperty("protocolpedia.api", "http://www.api-server.example/protocolapi/");

	public static final String VERSION = "v1/";

	/**
	 * Because it depends on a runtime property, this and the other URLs are not compile-time
	 * constants. The plain PARAM_ strings are, so Java inlines them into the classes that use
	 * them, and those classes must be recompiled when a key changes.
	 */
	public static final String GET_PROTOCOL_LIST = SERVER_ADDRESS + VERSION
			+ "GetProtocols.php";

	public static final String PARAM_RESULT = "result";

	/**
	 * Key of the status field inside the first element of the result array.
	 */
	public static final String PARAM_RESPONSE = "Response";

	/**
	 * Disconnect and Fail are also set locally by the activities, for an empty body and for an
	 * exception, so they can appear without the server sending them.
	 */
	public static final String RESPONSE_DISCONNECT = "Disconnect";

	public static final String RESPONSE_FAIL = "Fail";

	/**
	 * Only this value makes the activities go on to parse the category list.
	 */
	public static final String RESPONSE_SUCCESS = "Success";

	public static final String GET_PROTOCOL_CONTENT = SERVER_ADDRESS + VERSION
			+ "DetailedProtocol.php";

	public static final String PARAM_PROTOCOL = "Protocol";

	public static final String PARAM_VIDEO = "Video";

	public static final String PARAM_NUMBER_OF_HITS = "NumberOfHits";

	public static final String PARAM_CATEGORY_TYPE = "CategoryType";

	public static final String PARAM_PROTOCOLS = "Protocols";

	/**
	 * Same value as PARAM_PROTOCOL_STARS, just as PARAM_TITLE equals PARAM_PROTOCOL_TITLE.
	 */
	public static final String PARAM_STARS = "Stars";

	public static final String PARAM_TEXT = "Text";

	public static final String PARAM_NUMBER_ITEMS = "NumberOfItems";

	public static final String PARAM_PARENT_ID = "ParentId";

	public static final String PARAM_TITLE = "Title";

	public static final String PARAM_CATEGORY_NAME = "CategoryName";

	public static final String PARAM_CATEGORY = "Category";

	public static final String PARAM_SUBJECT = "Subject";

	public static final String PARAM_CREDIT = "Credit";

	public static final String PARAM_DESCRIPTION = "Description";

	public static final String PARAM_VIDEO_ID = "VideoId";

	public static final String PARAM_PROTOCOL_STARS = "Stars";

	public static final String PARAM_PROTOCOL_ID = "ProtocolId";

	public static final String PARAM_CATEGORY_ID = "CategoryId";

	public static final String PARAM_FAVORITE = "FavoriteFlag";

	public static final String PARAM_CHANGE = "Change";

	public static final String PARAM_DISCUSSION_ELEMENTS = "DiscussionElements";

	public static final String PARAM_PROTOCOL_TITLE = "Title";

	public static final String PARAM_FAVORITES = "Favourites";

	public static final String PARAM_NUMBER_REVIEWS = "NumberOfReviews";

	public static final String PARAM_PROTOCOL_FAVOURITE = "ProtocolFavourite";

	public static final String PARAM_USER_NAME = "UserName";

	public static final String PARAM_SUBMITTED_BY = "SubmittedBy";

	/**
	 * With a base that ends in a slash, this becomes the base followed by v1/GetCategories.php;
	 * both forum screens send their requests here.
	 */
	public static final String GET_CATEGORIES = SERVER_ADDRESS + VERSION
			+ "GetCategories.php";

	/**
	 * Unlike the .php endpoints, these skip VERSION and begin with a slash, which is joined
	 * directly after the base.
	 */
	public static final String GET_DISCUSSION_ELEMENTS = SERVER_ADDRESS
			+ "/netproc/discussion_subcat_detail/";

	public static final String PARAM_DISCUSSIONS = "Discussions";

	public static final String GET_DISCUSSIONS = SERVER_ADDRESS
			+ "/netproc/get_disc_post_detail/";

	public static final String GET_VIDEO_LIST = SERVER_ADDRESS + VERSION
			+ "GetVideos.php";

	public static final String PARAM_YOUTUBE_ID = "YouTubeId";

	public static final String ADD_NEW_THREAD = SERVER_ADDRESS
			+ "/netproc/add_new_thread/";

	public static final String ADD_NEW_TOPIC = SERVER_ADDRESS
			+ "/netproc/add_new_topic/";

	public static final String CHANGE_FAVORITE = SERVER_ADDRESS
			+ "/netproc/change_favorite/";

	public static final String PARAM_THREAD_ID = "ThreadId";

	public static final String PARAM_SUBMITTED_DATE = "SubmittedDate";

	public static final String PARAM_MESSAGE = "Message";

	public static final String GET_FAVORITE_BY_USER = SERVER_ADDRESS
			+ "/netproc/get_favorite_by_user/";

	public static final String PARAM_SEARCH_RESULT = "SearchResult";

	public static final String PARAM_SEARCH_CATEGORIES = "SearchCategories";
	
	public static final String PARAM_SEARCH_TERM = "SearchTerm";
	
	public static final String PARAM_SEARCH_TYPE = "SearchType";
	
	public static final String PARAM_SEARCH_IN = "SearchIn";
	
	public static final String SEARCH_PROTOCOL = SERVER_ADDRESS
			+ "/netproc/search_protocols/";

	public static final String SEARCH_TOPIC = SERVER_ADDRESS
			+ "/netproc/search_topics/";

	public static final String SEARCH_VIDEO = SERVER_ADDRESS
			+ "/netproc/search_videos/";
	
	public static final String GET_FAVORITE_PROTOCOLS = SERVER_ADDRESS
			+ "/netproc/get_favourite_protocols/";

}
