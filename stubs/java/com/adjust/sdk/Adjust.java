// Stand-in for the Adjust SDK (not served): keeps the start and each tracked event in sent.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	public static void onCreate(AdjustConfig config) {
		sent.add("onCreate " + config.appToken + " " + config.environment);
	}

	public static void trackEvent(AdjustEvent event) {
		sent.add(event.token + (event.currency != null ? " " + event.revenue + " " + event.currency : ""));
	}
}
