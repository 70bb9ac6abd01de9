// Stand-in for Google Play services' CommonStatusCodes (not to be had).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int SIGN_IN_REQUIRED = 4;

	public static String getStatusCodeString(int statusCode) {
		return statusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "unknown status code: " + statusCode;
	}
}
