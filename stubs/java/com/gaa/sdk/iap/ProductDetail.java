// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store of this device, where the
// player is signed in. Nothing is paid unless a test's own call (PurchaseClient.setPurchase) has the next purchase pay.
package com.gaa.sdk.iap;

import org.json.JSONObject;

/** A product on sale, as the store describes it in JSON. */
public class ProductDetail {
	private final String originalJson;
	private final JSONObject json;

	public ProductDetail(String originalJson) throws org.json.JSONException {
		this.originalJson = originalJson;
		this.json = new JSONObject(originalJson);
	}

	public String getProductId() {
		return json.optString("productId");
	}

	public String getType() {
		return json.optString("type");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getPrice() {
		return json.optString("price");
	}

	public String getPriceCurrencyCode() {
		return json.optString("priceCurrencyCode");
	}

	public String getPriceAmountMicros() {
		return json.optString("priceAmountMicros");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	@Override
	public String toString() {
		return "ProductDetail: " + originalJson;
	}
}
