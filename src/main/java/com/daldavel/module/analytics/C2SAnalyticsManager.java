/*
 * Exposes one shared instance that fronts the analytics implementation and picks a log server
 * address from the module's server state. Callers must run setup with an activity first: it passes
 * that activity to both configuration classes, initializes the implementation and sets isInit.
 * Pause and resume are forwarded only after that, while the log-sending methods forward at any
 * time.
 */
package com.daldavel.module.analytics;

import android.app.Activity;

import com.daldavel.module.manager.ModuleManager;
import com.galvivo.v1.Configuration;
import com.galvivo.v1.ConfigurationV1;
import com.galvivo.v1.impl.AnalyticsImpl;

import org.json.JSONObject;

public class C2SAnalyticsManager {
	
	public static final C2SAnalyticsManager _instance = new C2SAnalyticsManager();
	
	public boolean isInit = false;
	public Activity activity;
	
	/**
	 * Each server address is built once at class load by passing an encoded string to the module
	 * manager's decoding method.
	 */
	public static final String ANALYTICS_TEST_SERVER = ModuleManager.getInstance().getUrlFromEncoding("687474703a2f2f746573742d616e616c79746963732d6c6f672e77697468686976652e636f6d");
	
	public static final String ANALYTICS_SANDBOX_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f73616e64626f782d616e616c79746963732d6c6f672e77697468686976652e636f6d");

	public static final String ANALYTICS_DEV_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f6465762d616e616c79746963732d6c6f672e77697468686976652e636f6d");
	
	public static final String ANALYTICS_REAL_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f616e616c79746963732d6c6f672e77697468686976652e636f6d");
	
	public static C2SAnalyticsManager getInstance() {
		return _instance;
	}
	
	public static String getServerUrl() {
		ModuleManager.SERVER_STATE serverstate = ModuleManager.getInstance().getServerState();
		// Live and any unlisted state share one branch; a staging state, for example, returns the
		// test address.
		switch (serverstate) {
		case LIVE_SERVER:
		default:
			return ANALYTICS_REAL_SERVER;
		case SANDBOX_SERVER:
			return ANALYTICS_SANDBOX_SERVER;
		case STAGING_SERVER:
			return ANALYTICS_TEST_SERVER;
		}
	}
	
	public void setup(final Activity activity, boolean isuseslog) {
		// The log flag is set before the one-argument setup runs, so it applies before
		// initialization.
		ConfigurationV1.setUseLog(isuseslog);
		setup(activity);
	}

	public void setup(final Activity activity) {
		this.activity = activity;
		// The activity is stored even when null, so later pause and resume calls return early;
		// isInit keeps its previous value.
		if (activity == null) return;
		
		ConfigurationV1.setMainActivity(activity);
		Configuration.setActivity(activity);
		
		AnalyticsImpl.getInstance().initialize();
		
		isInit = true;
	}

	public void sendAnalyticsLogs(JSONObject jobject) {
		AnalyticsImpl.getInstance().sendAnalyticsLog(jobject);
	}
	
	/**
	 * This overload calls a static method on the implementation class, while the two-string
	 * overload goes through its instance.
	 */
	public void sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack track) {
		AnalyticsImpl.sendUserEntryFunnelsLogs(track);
	}
	
	public void sendUserEntryFunnelsLogs(String track, String data) {
		AnalyticsImpl.getInstance().sendUserEntryFunnelsLogs(track, data);
	}
	
	public void onPause() {
		if (activity == null) return;
		// Forwarding needs both a stored activity and a completed setup.
		if (isInit == true)	AnalyticsImpl.getInstance().onPause(activity);
	}
	
	public void onResume() {
		if (activity == null) return;
		if (isInit == true) AnalyticsImpl.getInstance().onResume(activity);
	}
}
