// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): what a rewarded adapter reports.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
	void onRewardedAdLoaded();
	void onRewardedAdLoadFailed(MaxAdapterError error);
	void onRewardedAdDisplayed();
	void onRewardedAdDisplayFailed(MaxAdapterError error);
	void onRewardedAdVideoStarted();
	void onRewardedAdVideoCompleted();
	void onRewardedAdClicked();
	void onRewardedAdHidden();
	void onUserRewarded(MaxReward reward);
}
