// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
	private final JSONObject json;

	public InAppPurchaseData(String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}
}
