// Stand-in for MoPub's BaseAd contract (the SDK is retired and not served): the adapter log, written to the Android log.
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {
	public enum AdapterLogEvent {
		LOAD_ATTEMPTED,
		LOAD_SUCCESS,
		LOAD_FAILED,
		SHOW_ATTEMPTED,
		SHOW_SUCCESS,
		SHOW_FAILED,
		CLICKED,
		SHOULD_REWARD,
		CUSTOM
	}

	public static void log(String adNetworkId, AdapterLogEvent event, Object... args) {
		Log.d("MoPub", adNetworkId + " " + event + " " + Arrays.toString(args));
	}
}
