// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): what an interstitial adapter reports.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener {
	void onInterstitialAdLoaded();
	void onInterstitialAdLoadFailed(MaxAdapterError error);
	void onInterstitialAdDisplayed();
	void onInterstitialAdDisplayFailed(MaxAdapterError error);
	void onInterstitialAdClicked();
	void onInterstitialAdHidden();
}
