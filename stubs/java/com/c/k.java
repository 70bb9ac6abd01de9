// Stand-in for MobileAppTracker (Tune; obfuscated, not to be had), under the names called: keeps
// what it is sent in sent.
package com.c;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class k {
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	static k instance;

	/** init */
	public static k a(Context context, String advertiserId, String conversionKey) {
		instance = new k();
		sent.add("init " + advertiserId);
		return instance;
	}

	/** getInstance */
	public static k a() {
		return instance;
	}

	/** setReferralSources */
	public void a(Activity activity) {
	}

	/** measureAction with revenue */
	public void a(String event, float revenue, String currency) {
		sent.add(event + " " + revenue + " " + currency);
	}

	/** measureAction by event id */
	public void a(int eventId) {
		sent.add("event " + eventId);
	}

	/** setGoogleAdvertisingId */
	public void a(String advertisingId, boolean limitAdTracking) {
		sent.add("advertisingId " + advertisingId + " " + limitAdTracking);
	}

	/** measureSession */
	public void c() {
		sent.add("session");
	}
}
