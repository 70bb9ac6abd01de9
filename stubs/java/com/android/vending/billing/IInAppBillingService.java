// Stand-in for Google Play's in-app billing service, API 3 (IInAppBillingService; not to be had):
// a store where nothing is paid. Buying answers "user canceled"; only a test's own call
// (addProduct, addPurchase) puts a product or an owned purchase in it.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IInAppBillingService {
	static final IInAppBillingService store = new IInAppBillingService();
	final Map<String, String> prices = new LinkedHashMap<String, String>();
	final Map<String, String> owned = new LinkedHashMap<String, String>();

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
		for (int i = 0; i < owned.size(); i++) {
			signatures.add("");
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
