// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store of this device, where the
// player is signed in. Nothing is paid unless a test's own call (PurchaseClient.setPurchase) has the next purchase pay.
package com.gaa.sdk.iap;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(IapResult result, java.util.List<PurchaseData> purchases);
}
