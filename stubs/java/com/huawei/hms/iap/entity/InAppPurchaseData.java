// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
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
