package com.rentevo.monster.global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned product, as the store's purchase JSON and its signature.
 */
public class Purchase {
	final String originalJson;
	final String signature;
	final String developerPayload;
	final String token;

	Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.originalJson = json;
		this.signature = signature;
		this.developerPayload = o.optString("developerPayload");
		this.token = o.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
