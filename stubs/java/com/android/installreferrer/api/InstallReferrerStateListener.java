// Stand-in for Google Play's install referrer listener (not to be had: Google's Maven repository only).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
	void onInstallReferrerSetupFinished(int responseCode);

	void onInstallReferrerServiceDisconnected();
}
