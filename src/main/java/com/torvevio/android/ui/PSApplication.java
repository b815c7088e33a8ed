/*
 * Initializes Stetho with its default settings when the application process is created.
 */
package com.torvevio.android.ui;

import android.app.Application;

import com.facebook.stetho.Stetho;

public class PSApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Stetho.initializeWithDefaults(this);
	}
}
