// Stand-in for the Google Mobile Ads mediation Adapter API (Google's repository only): the base of the adapters that the Mobile Ads SDK loads by class name.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

public abstract class Adapter {
	public abstract VersionInfo getVersionInfo();

	public abstract VersionInfo getSDKVersionInfo();

	public abstract void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> configurations);

	public abstract void loadRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);
}
