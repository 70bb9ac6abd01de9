// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): the base class of the adapters that MAX loads by name.
package com.applovin.mediation.adapters;

import android.util.Log;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
	private final String mTag = getClass().getSimpleName();

	private final AppLovinSdk mSdk;

	public MediationAdapterBase(AppLovinSdk sdk) {
		mSdk = sdk;
	}

	/** The reward that the host's ad unit grants. */
	protected MaxReward getReward() {
		return mSdk.getReward();
	}

	protected void d(String message) {
		Log.d(mTag, message);
	}

	protected void log(String message) {
		Log.i(mTag, message);
	}
}
