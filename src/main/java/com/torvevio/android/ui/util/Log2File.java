package com.torvevio.android.ui.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps a log file on the external storage, for reports from the field.
 */
public class Log2File {

	private static final String TAG = "Log2File";

	private static File logFile;

	/**
	 * Prepares the log file once per process: it is created if missing and a start line is
	 * appended.
	 */
	public static synchronized void init() {
		if (logFile != null)
			return;
		File file = new File(Environment.getExternalStorageDirectory(), "protocolpedia.log");
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write("log started " + new java.util.Date() + "\n");
			writer.close();
			logFile = file;
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + file + ": " + e);
		}
	}
}
