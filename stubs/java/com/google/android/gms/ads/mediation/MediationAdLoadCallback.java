// Stand-in for the Google Mobile Ads mediation Adapter API (Google's repository only): the answer to an ad load; success hands back the callback for the ad's events.
package com.google.android.gms.ads.mediation;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
	MediationAdCallbackT onSuccess(MediationAdT ad);
	void onFailure(String error);
}
