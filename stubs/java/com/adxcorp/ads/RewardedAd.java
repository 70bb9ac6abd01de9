// Stand-in for the ADX SDK's rewarded ad (vendor repository only): the interstitial's dialog, which rewards when it is closed.
package com.adxcorp.ads;

import android.app.Activity;

public class RewardedAd extends InterstitialAd {
	public interface RewardedAdListener extends InterstitialListener {
		void onAdRewarded();
	}

	public RewardedAd(Activity activity, String adUnitId) {
		super(activity, adUnitId);
	}

	public void setRewardedAdListener(RewardedAdListener listener) {
		setInterstitialListener(listener);
	}

	@Override
	void onClosed() {
		((RewardedAdListener) mListener).onAdRewarded();
		super.onClosed();
	}
}
