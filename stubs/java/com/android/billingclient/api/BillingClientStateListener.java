// Stand-in for Google Play Billing 3.x (not to be had): the connection's callback.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
