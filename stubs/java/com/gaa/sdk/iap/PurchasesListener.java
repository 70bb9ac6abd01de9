// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store service is not installed on
// this device, so every call answers RESULT_NEED_UPDATE (11, "install or update ONE store"), as the SDK does there.
package com.gaa.sdk.iap;

public interface PurchasesListener {
	void onPurchasesResponse(IapResult result, java.util.List<PurchaseData> purchases);
}
