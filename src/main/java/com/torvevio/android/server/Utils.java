package com.torvevio.android.server;

public class Utils {
	/**
	 * Builds the URL of a network icon of the given size.
	 */
	public static String buildImageUrl(String network, String size) {
		// Network "x" with SMALL_IMAGES gives HOSTNAME/images/network_icons/x/34x34.png.
		String url = Constants.HOSTNAME + Constants.IMAGES_PATH;
		url += '/' + network;
		url += '/' + size;
		return url; 
	}
}
