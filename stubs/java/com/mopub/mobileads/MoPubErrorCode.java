// Stand-in for MoPub's BaseAd contract (the SDK is retired and not served): the errors that an ad reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NETWORK_NO_FILL,
	ADAPTER_CONFIGURATION_ERROR,
	VIDEO_PLAYBACK_ERROR;

	public int getIntCode() {
		return ordinal();
	}
}
