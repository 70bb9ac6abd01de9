// Stand-in for the Facebook SDK's entry point (an AAR, which Maven puts on no class path).
package com.facebook;

public class FacebookSdk {
	public static String getSdkVersion() {
		return "stand-in";
	}

	/** The app's Facebook id: the stand-in has one. */
	public static String getApplicationId() {
		return "100000000000001";
	}
}
