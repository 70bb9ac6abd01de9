// Stand-in for Google Play's in-app billing service, API 3 (IInAppBillingService; not to be had):
// a store where nothing is paid. Buying answers "user canceled"; only a test's own call
// (addProduct, addPurchase) puts a product or an owned purchase in it. As the store does, it signs
// each purchase's data (SHA1withRSA, Base64) with a key of its own, made once a process; publicKey()
// is the public half that an app checks purchases with.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IInAppBillingService {
	static final IInAppBillingService store = new IInAppBillingService();
	final Map<String, String> prices = new LinkedHashMap<String, String>();
	final Map<String, String> owned = new LinkedHashMap<String, String>();
	final KeyPair key;

	IInAppBillingService() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			key = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The store's public key (X.509, Base64), as a developer console gives it. */
	public static String publicKey() {
		return Base64.getEncoder().encodeToString(store.key.getPublic().getEncoded());
	}

	String sign(String data) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(key.getPrivate());
			signer.update(data.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signer.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Binding to the store app. */
	public static IInAppBillingService connect(Context context) {
		return store;
	}

	/** Test call: the store sells sku at price. */
	public static void addProduct(String sku, String price) {
		store.prices.put(sku, price);
	}

	/** Test call: the player owns sku, bought with this developer payload. */
	public static void addPurchase(String packageName, String sku, String developerPayload) {
		try {
			String token = "token-" + sku + "-" + store.owned.size();
			store.owned.put(token, new JSONObject().put("orderId", "order-" + token).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				try {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices.get(sku)).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 1);
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> signatures = new ArrayList<String>();
		for (String data : owned.values()) {
			signatures.add(sign(data));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	/** 0 when the purchase was owned, 8 (item not owned) else. */
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
