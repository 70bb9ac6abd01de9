// Stand-in for the Google Mobile Ads mediation Adapter API (Google's repository only): the context and server parameters of a rewarded ad load.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration {
	private final Context mContext;
	private final Bundle mServerParameters;

	public MediationRewardedAdConfiguration(Context context, Bundle serverParameters) {
		mContext = context;
		mServerParameters = serverParameters;
	}

	public Context getContext() {
		return mContext;
	}

	public Bundle getServerParameters() {
		return mServerParameters;
	}
}
