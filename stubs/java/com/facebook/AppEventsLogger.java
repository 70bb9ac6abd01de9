// Stand-in for the Facebook SDK 3.x AppEventsLogger (not served): keeps each event it is sent, as
// "name" or "name value {parameters}", in sent.
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		sent.add(eventName);
	}

	public void logEvent(String eventName, Bundle parameters) {
		sent.add(eventName + " " + parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		sent.add(eventName + " " + valueToSum + " " + parameters);
	}
}
