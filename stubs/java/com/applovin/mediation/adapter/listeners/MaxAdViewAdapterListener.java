// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): what a banner adapter reports.
package com.applovin.mediation.adapter.listeners;

import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
	void onAdViewAdLoaded(View adView);
	void onAdViewAdLoadFailed(MaxAdapterError error);
	void onAdViewAdDisplayed();
	void onAdViewAdClicked();
}
