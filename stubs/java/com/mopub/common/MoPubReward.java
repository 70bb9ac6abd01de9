// Stand-in for MoPub's BaseAd contract (the SDK is retired and not served): the reward that a rewarded ad grants.
package com.mopub.common;

public class MoPubReward {
	private final boolean mSuccessful;
	private final String mLabel;
	private final int mAmount;

	private MoPubReward(boolean successful, String label, int amount) {
		mSuccessful = successful;
		mLabel = label;
		mAmount = amount;
	}

	public static MoPubReward success(String label, int amount) {
		return new MoPubReward(true, label, amount);
	}

	public boolean isSuccessful() {
		return mSuccessful;
	}
}
