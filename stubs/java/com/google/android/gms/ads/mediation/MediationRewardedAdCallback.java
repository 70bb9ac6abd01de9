// Stand-in for the Google Mobile Ads mediation Adapter API (Google's repository only): the events of a shown rewarded ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
	void onAdOpened();
	void onVideoStart();
	void reportAdImpression();
	void onVideoComplete();
	void onUserEarnedReward(RewardItem rewardItem);
	void onAdClosed();
	void onAdFailedToShow(String error);
}
