// Plain stand-in for the Flurry analytics agent: analytics are not rebuilt here. It holds just the
// members that the session tasks of com.flurry.android use, and reports nothing.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FlurryAgent {
	/** Delay before the follow-up of a session start, in ms. */
	static long g = 10000;
	/** Whether a started session is reported at once. */
	static boolean l = false;

	final Handler n = new Handler(Looper.getMainLooper());
	final Reporter U = new Reporter();
	boolean q_2 = false;

	static final class Reporter {
		void b() {
		}
	}

	void i() {
	}

	static void access$5100(FlurryAgent agent, Context context) {
	}

	static void access$5300(FlurryAgent agent, Context context, boolean forceSend) {
	}

	static void access$6100(FlurryAgent agent, Context context) {
	}

	static void access$7300(FlurryAgent agent) {
	}
}
