// Stand-in for MoPub's BaseAd contract (the SDK is retired and not served): argument checks.
package com.mopub.common;

public class Preconditions {
	public static void checkNotNull(Object object) {
		if (object == null) {
			throw new NullPointerException();
		}
	}
}
