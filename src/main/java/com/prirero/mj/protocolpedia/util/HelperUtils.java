package com.prirero.mj.protocolpedia.util;

import android.content.Context;

import com.prirero.mj.protocolpedia.R;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Helper class used to get values for some variables.
 * 
 */
public class HelperUtils {

	/**
	 * Method used to get resource Id from a field name via reflection
	 * 
	 * @param variableName
	 *            name of variable
	 * @param context
	 *            activity context
	 * @param c
	 *            class object
	 * @return resource Id, or -1 if it cannot be read
	 */
	public static int getResId(String variableName, Context context, Class<?> c) {

		int resId = -1;
		try {

			Field idField = c.getDeclaredField(variableName);
			resId = idField.getInt(idField);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return resId;
	}

	/**
	 * Method used to get drawable Id based on name
	 * 
	 * @param name
	 *            name
	 * @return drawable id
	 */
	public static int getDrawableId(String name) {

		HashMap<String, Integer> dMap = new HashMap<String, Integer>();

		dMap.put("cat3", R.drawable.cat3);
		dMap.put("cat4", R.drawable.cat4);
		dMap.put("cat5", R.drawable.cat5);
		dMap.put("cat6", R.drawable.cat6);
		dMap.put("cat7", R.drawable.cat7);
		dMap.put("cat8", R.drawable.cat8);
		dMap.put("cat9", R.drawable.cat9);
		dMap.put("cat10", R.drawable.cat10);
		dMap.put("cat11", R.drawable.cat11);
		dMap.put("cat12", R.drawable.cat12);
		dMap.put("cat13", R.drawable.cat13);
		dMap.put("cat14", R.drawable.cat14);
		dMap.put("cat15", R.drawable.cat15);
		dMap.put("cat16", R.drawable.cat16);
		dMap.put("cat17", R.drawable.cat17);
		dMap.put("cat18", R.drawable.cat18);
		dMap.put("cat19", R.drawable.cat19);
		dMap.put("cat20", R.drawable.cat20);
		dMap.put("cat21", R.drawable.cat21);

		return dMap.get(name);
	}

	/**
	 * Method used to get sql query based on title of the activity/screen.
	 * 
	 * @param title
	 *            activity/screen title
	 * @return sql query based on title
	 */
	public static String getSqlForTitle(String title) {

		HashMap<String, String> dMap = new HashMap<String, String>();

		dMap.put("Protocols", "CategoryType = 'Protocol' and CategoryId != 1");
		dMap.put("Videos", "CategoryType = 'Video'");
		dMap.put("Forum", "CategoryType = 'Topics' and parentid = '0'");

		return dMap.get(title);
	}

	/**
	 * Method used to get prefix for uri/resource based on category type.
	 * 
	 * @param categoryType
	 *            category Type
	 * @return prefix for uri/resource
	 */
	public static String getPrefix(String categoryType) {

		HashMap<String, String> prefix = new HashMap<String, String>();

		prefix.put("Protocol", "cat");
		prefix.put("Video", "vid");
		prefix.put("Topics", "topic");

		return prefix.get(categoryType);
	}

}
