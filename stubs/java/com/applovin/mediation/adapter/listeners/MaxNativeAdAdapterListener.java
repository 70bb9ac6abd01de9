// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): what a native adapter reports.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxNativeAdAdapterListener {
	void onNativeAdLoaded(MaxNativeAd nativeAd, Bundle extraInfo);
	void onNativeAdLoadFailed(MaxAdapterError error);
	void onNativeAdDisplayed(Bundle extraInfo);
	void onNativeAdClicked();
}
