// Stand-in for Google Play Billing 3.x (not to be had): a product on sale, as the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final JSONObject json;

	public SkuDetails(String originalJson) throws JSONException {
		json = new JSONObject(originalJson);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getType() {
		return json.optString("type");
	}

	public String getPrice() {
		return json.optString("price");
	}

	public long getPriceAmountMicros() {
		return json.optLong("price_amount_micros");
	}

	public String getPriceCurrencyCode() {
		return json.optString("price_currency_code");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDescription() {
		return json.optString("description");
	}

	public String getOriginalPrice() {
		return json.optString("original_price", getPrice());
	}

	public long getOriginalPriceAmountMicros() {
		return json.optLong("original_price_micros", getPriceAmountMicros());
	}

	public String getIconUrl() {
		return json.optString("iconUrl");
	}

	@Override
	public String toString() {
		return "SkuDetails: " + json;
	}
}
