// Stand-in for Google Play Billing 3.x (not to be had): a past purchase.
package com.android.billingclient.api;

import org.json.JSONObject;

public class PurchaseHistoryRecord {
	private final String originalJson;
	private final String signature;

	PurchaseHistoryRecord(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		try {
			return new JSONObject(originalJson).optString("productId");
		} catch (org.json.JSONException e) {
			return "";
		}
	}
}
