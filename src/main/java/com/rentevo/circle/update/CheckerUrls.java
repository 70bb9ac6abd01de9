package com.rentevo.circle.update;

import com.rentevo.push.AppConfig;

/**
 * The five mirrors of the blocked-process check: a marker that changes with the list, and the list
 * itself, to which CircleSettings.getRequestParams() is appended.
 */
public class CheckerUrls {
	public static String[] modifiedCheckUrls = mirrors("modified.txt");
	public static String[] taskDataUrls = mirrors("taskdata.xml");

	private static String[] mirrors(String file) {
		String[] urls = new String[5];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = AppConfig.serverUrl("https://cih" + (i + 1) + ".example/" + file);
		}
		return urls;
	}
}
