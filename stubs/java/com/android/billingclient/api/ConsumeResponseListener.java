// Stand-in for Google Play Billing 3.x (not to be had): a billing callback.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
