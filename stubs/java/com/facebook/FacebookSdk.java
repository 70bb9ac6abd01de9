// Stand-in for the Facebook SDK's entry point (an AAR, which Maven puts on no class path).
package com.facebook;

public class FacebookSdk {
	public static String getSdkVersion() {
		return "stand-in";
	}
}
