// Stand-in for the ADX SDK's logger (vendor repository only): writes to the Android log.
package com.adxcorp.util;

import android.util.Log;

public class ADXLogUtil {
	private static final String TAG = "ADX";

	public static void logEvent(String network, String format, String event) {
		Log.d(TAG, network + " " + format + " " + event);
	}

	public static void logAppLovinEvent(String network, String format, String event) {
		Log.d(TAG, "AppLovin " + network + " " + format + " " + event);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, Exception e) {
		Log.e(tag, e.toString(), e);
	}
}
