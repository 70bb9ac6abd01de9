// Stand-in for Amazon's App Tester (not to be had: an app of Amazon's store), the store that the Appstore SDK (the real
// one) talks to in its sandbox mode: it answers the SDK's requests (services started for its CommandBroker) with the
// broadcasts the SDK's ResponseReceiver reads. One player of one marketplace; products come only from addProduct; a
// purchase fails (as a closed purchase screen does) unless a test's own call (setPurchase) has the next one pay; its
// receipts stay in the purchase updates until they are fulfilled. The host calls answer() as the device would run it.
package com.amazon.sdktestclient;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemProperties;

public class AppTester {
	private static final String USER = "amzn1.account.tester";
	private static final Map<String, JSONObject> catalog = new LinkedHashMap<>();
	private static final Map<String, JSONObject> unfulfilled = new LinkedHashMap<>();
	private static final Map<String, JSONObject> made = new LinkedHashMap<>();
	private static final Set<String> paying = new HashSet<>();
	private static Application app;
	private static int answered;

	/** This device: a debug build of the app, in the SDK's sandbox mode, with App Tester installed. */
	public static synchronized void install() {
		catalog.clear();
		unfulfilled.clear();
		made.clear();
		paying.clear();
		app = RuntimeEnvironment.getApplication();
		answered = 0;
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ShadowSystemProperties.override("debug.amazon.sandboxmode", "debug");
	}

	/** Puts a product on sale: itemType CONSUMABLE, ENTITLED or SUBSCRIPTION, its price in [currency]. */
	public static synchronized void addProduct(String sku, String itemType, String price, String currency, String title) throws Exception {
		catalog.put(sku, new JSONObject().put("itemType", itemType).put("title", title).put("description", title)
				.put("smallIconUrl", "").put("priceJson", new JSONObject().put("currency", currency).put("value", price)));
	}

	/** A test's own call: the next purchase of [sku] is paid. */
	public static synchronized void setPurchase(String sku) {
		paying.add(sku);
	}

	/** Answers every request the SDK sent since the last call. */
	public static synchronized void answer() throws Exception {
		List<Intent> started = Shadows.shadowOf(app).getAllStartedServices();
		for (; answered < started.size(); answered++) {
			Intent request = started.get(answered);
			if (request.getComponent() == null || !"com.amazon.sdktestclient".equals(request.getComponent().getPackageName())) continue;
			String action = request.getAction();
			Intent response = new Intent("com.amazon.inapp.purchasing.NOTIFY").setPackage(app.getPackageName()).putExtra("responseType", action);
			switch (action) {
				case "com.amazon.testclient.iap.appUserId":
					JSONObject input = new JSONObject(request.getStringExtra("userInput"));
					response.putExtra("userInput", input.toString()).putExtra("userOutput", user(input).put("status", "SUCCESSFUL").toString());
					break;
				case "com.amazon.testclient.iap.itemData":
					input = new JSONObject(request.getStringExtra("itemDataInput"));
					JSONObject items = new JSONObject();
					JSONArray unavailable = new JSONArray();
					JSONArray skus = input.getJSONArray("skus");
					for (int i = 0; i < skus.length(); i++) {
						if (catalog.containsKey(skus.getString(i))) items.put(skus.getString(i), catalog.get(skus.getString(i)));
						else unavailable.put(skus.getString(i));
					}
					response.putExtra("itemDataOutput", new JSONObject().put("requestId", input.getString("requestId"))
							.put("status", "SUCCESSFUL").put("items", items).put("unavailableSkus", unavailable).toString());
					break;
				case "com.amazon.testclient.iap.purchase":
					input = new JSONObject(request.getStringExtra("purchaseInput"));
					response.putExtra("purchaseOutput", purchase(input).toString());
					break;
				case "com.amazon.testclient.iap.purchaseUpdates":
					input = new JSONObject(request.getStringExtra("purchaseUpdatesInput"));
					response.putExtra("purchaseUpdatesOutput", user(input).put("status", "SUCCESSFUL").put("isMore", false)
							.put("offset", "0").put("receipts", new JSONArray(unfulfilled.values())).toString());
					break;
				case "com.amazon.testclient.iap.purchaseFulfilled":
					input = new JSONObject(request.getStringExtra("purchaseFulfilledInput"));
					unfulfilled.remove(input.getString("receiptId"));
					continue;
				default:
					continue;
			}
			app.sendBroadcast(response);
		}
	}

	private static JSONObject user(JSONObject input) throws Exception {
		return new JSONObject().put("requestId", input.getString("requestId")).put("userId", USER).put("marketplace", "US");
	}

	private static JSONObject purchase(JSONObject input) throws Exception {
		String sku = input.getString("sku");
		JSONObject product = catalog.get(sku);
		JSONObject output = user(input);
		if (product == null) return output.put("purchaseStatus", "INVALID_SKU");
		for (JSONObject receipt : unfulfilled.values())
			if (receipt.getString("sku").equals(sku)) return output.put("purchaseStatus", "ALREADY_PURCHASED");
		if (!paying.remove(sku)) return output.put("purchaseStatus", "FAILED");
		JSONObject receipt = new JSONObject().put("receiptId", "q1YqVbJS" + UUID.randomUUID()).put("sku", sku)
				.put("itemType", product.getString("itemType")).put("purchaseDate", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
		unfulfilled.put(receipt.getString("receiptId"), receipt);
		made.put(receipt.getString("receiptId"), receipt);
		return output.put("purchaseStatus", "SUCCESSFUL").put("receipt", receipt);
	}

	/** Whether App Tester made the purchase [receiptId] of [sku] (what Amazon's receipt verification service answers). */
	public static synchronized boolean made(String receiptId, String sku) throws Exception {
		JSONObject receipt = made.get(receiptId);
		return receipt != null && receipt.getString("sku").equals(sku);
	}
}
