// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store service is not installed on
// this device, so every call answers RESULT_NEED_UPDATE (11, "install or update ONE store"), as the SDK does there.
package com.gaa.sdk.iap;

public class PurchaseData {
	public String getOrderId() {
		return "";
	}

	public String getPackageName() {
		return "";
	}

	public String getProductId() {
		return "";
	}

	public long getPurchaseTime() {
		return 0;
	}

	public int getPurchaseState() {
		return 0;
	}

	public String getPurchaseToken() {
		return "";
	}

	public String getDeveloperPayload() {
		return "";
	}

	public boolean isAcknowledged() {
		return false;
	}

	public int getRecurringState() {
		return 0;
	}

	public String getBillingKey() {
		return "";
	}

	public String getOriginalJson() {
		return "{}";
	}

	public String getSignature() {
		return "";
	}
}
