// Stand-in for the AppsFlyer tracker SDK (an AAR, which Maven puts on no class path): keeps the user id and the
// events logged in this process; nothing is sent.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public final List<String> loggedEvents = new ArrayList<>();
	public String customerUserId;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
		return this;
	}

	public void start(Application application) {
	}

	public void logEvent(Context context, String eventName, Map<String, Object> values) {
		if (eventName != null) loggedEvents.add(eventName);
	}

	public void updateServerUninstallToken(Context context, String token) {
	}

	public void setCustomerUserId(String userId) {
		customerUserId = userId;
	}

	public String getSdkVersion() {
		return "stand-in";
	}
}
