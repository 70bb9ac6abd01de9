// Stand-in for MoPub's BaseAd contract (the SDK is retired and not served): the server extras of the ad unit.
package com.mopub.mobileads;

import java.util.Map;

public class AdData {
	private final Map<String, String> mExtras;

	public AdData(Map<String, String> extras) {
		mExtras = extras;
	}

	public Map<String, String> getExtras() {
		return mExtras;
	}
}
