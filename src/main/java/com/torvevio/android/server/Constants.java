/*
 * Log tag, server host and icon path parts shared across the SDK's URL building.
 */
package com.torvevio.android.server;

/**
 * Constants used by the SDK
 */
public class Constants {
	public static final String TORVEVIO_LOG_TAG = "TorveVio";
	/**
	 * Overridable via the torvevio.hostname system property, read once at class load.
	 */
	public static final String HOSTNAME = System.getProperty("torvevio.hostname", "https://api.sharing-service.example");
	public static final String IMAGES_PATH = "/images/network_icons";
	public static final String LARGE_IMAGES = "61x46.png";
	public static final String SMALL_IMAGES = "34x34.png";
}
