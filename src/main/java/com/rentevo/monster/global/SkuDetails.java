package com.rentevo.monster.global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store with its localized price.
 */
public class SkuDetails {
	final String sku;
	final String price;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.price = o.getString("price");
	}

	public String getPrice() {
		return price;
	}
}
