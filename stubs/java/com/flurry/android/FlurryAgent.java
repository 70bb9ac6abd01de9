// Stand-in for Flurry analytics' FlurryAgent (not served): keeps sessions and events in sent.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	public static void onStartSession(Context context, String apiKey) {
		sent.add("startSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		sent.add("endSession");
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		sent.add(eventId + " " + parameters);
	}
}
