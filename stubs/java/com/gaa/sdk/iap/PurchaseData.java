// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store of this device, where the
// player is signed in. Nothing is paid unless a test's own call (PurchaseClient.setPurchase) has the next purchase pay.
package com.gaa.sdk.iap;

import org.json.JSONObject;

/** A purchase, as its signed JSON. */
public class PurchaseData {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;
	boolean acknowledged;

	public PurchaseData(String originalJson, String signature) throws org.json.JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	public String getProductId() {
		return json.optString("productId");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public int getRecurringState() {
		return json.optInt("recurringState");
	}

	public String getBillingKey() {
		return json.optString("billingKey");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseData: " + originalJson;
	}
}
