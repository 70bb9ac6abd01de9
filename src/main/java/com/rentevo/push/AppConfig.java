package com.rentevo.push;

/**
 * Per-build ids of the game and its trackers, and the one place that decides which server a
 * named URL reaches.
 */
public final class AppConfig {
	public static final int APP_ID = 0;
	public static final String MAT_ID = "YOUR_MAT_ADVERTISER_ID";
	public static final String MAT_KEY = "YOUR_MAT_CONVERSION_KEY";
	public static final int PARTYTRACK_APP_ID = 0;
	public static final String PARTYTRACK_APP_KEY = "YOUR_PARTYTRACK_APP_KEY";
	public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

	/**
	 * With the system property "rentevo.server" set (e.g. https://127.0.0.1:8443), a URL such as
	 * https://banner.example/connect.html becomes https://127.0.0.1:8443/banner.example/connect.html;
	 * without it the URL is used as written.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("rentevo.server");
		return server == null ? url : server + "/" + url.substring(url.indexOf("://") + 3);
	}
}
