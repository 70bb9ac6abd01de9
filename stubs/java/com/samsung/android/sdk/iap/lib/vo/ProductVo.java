// Stand-in for Samsung IAP SDK 6 (not to be had: Samsung's own download): Galaxy Store's in-app purchases on this
// device. Nothing is paid unless a test's own call (IapHelper.setPurchase) has the next payment pay.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

/** A product on sale, as the store's JSON gives it. */
public class ProductVo {
	final String jsonString;
	final JSONObject json;

	public ProductVo(String jsonString) {
		this.jsonString = jsonString;
		try {
			this.json = new JSONObject(jsonString);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getJsonString() {
		return jsonString;
	}

	public String getItemId() {
		return json.optString("mItemId");
	}

	public String getType() {
		return json.optString("mType");
	}

	@Override
	public String toString() {
		return jsonString;
	}
}
