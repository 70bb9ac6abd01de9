// Stand-in for the Adjust SDK (not served): keeps the start and each tracked event in sent, and the session's
// callback parameters.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<String, String> sessionCallbackParameters = new HashMap<>();

	public static void onCreate(AdjustConfig config) {
		sent.add("onCreate " + config.appToken + " " + config.environment);
	}

	public static void trackEvent(AdjustEvent event) {
		sent.add(event.token + (event.currency != null ? " " + event.revenue + " " + event.currency : ""));
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void addSessionCallbackParameter(String key, String value) {
		sessionCallbackParameters.put(key, value);
	}

	public static void removeSessionCallbackParameter(String key) {
		sessionCallbackParameters.remove(key);
	}

	public static void setPushToken(String token, android.content.Context context) {
	}

	public static String getSdkVersion() {
		return "stand-in";
	}
}
