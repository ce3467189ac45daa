// Stand-in for Flurry analytics (outside analytics service): writes sessions and events to the
// log (tag "FlurryAgent") while a session is open.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String apiKey;

	/**
	 * Ignored here. The SDK uses it to choose whether location is reported.
	 */
	public static void setReportLocation(boolean report) {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		Log.i(TAG, "session start " + key);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end " + apiKey);
		apiKey = null;
	}

	public static void logEvent(String name, Map<String, String> params) {
		logEvent(name, params, false);
	}

	public static void logEvent(String name, Map<String, String> params, boolean timed) {
		if (apiKey != null)
			Log.i(TAG, (timed ? "timed event " : "event ") + name + " " + params);
	}

	public static void endTimedEvent(String name) {
		if (apiKey != null)
			Log.i(TAG, "end timed event " + name);
	}
}
