package com.prirero.mj.protocolpedia.domain;

/**
 * @description Data that will be used at runtime by the application
 * 
 */

public class ApplicationData {

	//Android AdMob publisher ID
	public final static String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
    // Flurry API key
    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	private static ApplicationData singleTon;
	private int versionNumber = 1;

	private ApplicationData() {
	}

	public static ApplicationData getInstance() {
		if (singleTon == null) {
			singleTon = new ApplicationData();
		}
		return singleTon;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public int getVersionNumber() {
		return this.versionNumber;
	}
}
