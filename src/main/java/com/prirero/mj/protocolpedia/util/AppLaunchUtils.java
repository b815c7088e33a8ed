package com.prirero.mj.protocolpedia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * A helper utility class for determining the situation in which the app is
 * running
 * 
 * 
 */
public final class AppLaunchUtils {

	/**
	 * Method returns boolean indicating, if the current app run is a initial
	 * migration for a given version.
	 * 
	 * @param context
	 *            activity context
	 * @return boolean indicating if this is the initial migration for current
	 *         version
	 */
	public static boolean isInitialMigrationAppLaunchV10(Context context) {

		boolean value = false;
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			if (pInfo.versionCode == 10 && isInitialMigrationAppLaunch(context)) {
				value = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static boolean isInitialMigrationAppLaunch(Context context) {

		boolean value = true;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (prefs.getBoolean("isInitialMigrationAppLaunch", true)) {
			// first launch: remember that the migration launch has happened
			prefs.edit().putBoolean("isInitialMigrationAppLaunch", false).apply();
		} else {
			value = false;
		}

		return value;
	}

}
