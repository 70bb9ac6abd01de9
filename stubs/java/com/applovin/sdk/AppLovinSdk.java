// Stand-in for AppLovinSdk (published only as an AAR): the SDK instance that MAX hands to each adapter it loads.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.mediation.MaxReward;

public class AppLovinSdk {
	private static AppLovinSdk sInstance;

	private MaxReward mReward;

	private AppLovinSdk() {
	}

	/** The host's rewarded ad unit set-up: the reward that a completed ad grants. */
	public void setReward(MaxReward reward) {
		mReward = reward;
	}

	public MaxReward getReward() {
		return mReward;
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppLovinSdk();
		}
		return sInstance;
	}
}
