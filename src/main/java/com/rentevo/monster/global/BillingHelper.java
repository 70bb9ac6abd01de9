package com.rentevo.monster.global;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases of "inapp" products through Google Play's billing service (API 3). Calls
 * answer their listener before they return.
 */
public class BillingHelper {
	static final int API = 3;
	static final String TYPE = "inapp";

	final Activity activity;
	IInAppBillingService service;
	boolean ready;
	boolean debug;
	int requestCode;
	PurchaseListener purchaseListener;

	public BillingHelper(Activity activity) {
		this.activity = activity;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	void log(String msg) {
		if (debug) {
			Log.d("BillingHelper", msg);
		}
	}

	public void startSetup(SetupListener listener) {
		service = IInAppBillingService.connect(activity);
		int response = service.isBillingSupported(API, activity.getPackageName(), TYPE);
		ready = response == 0;
		log("setup: " + response);
		listener.onSetupFinished(new BillingResult(response, ready ? "Setup successful." : "Billing not supported."));
	}

	public boolean isReady() {
		return ready;
	}

	public void queryInventory(InventoryListener listener) {
		queryProductDetails(false, null, listener);
	}

	/** The owned purchases, and with details the prices of the products in skus. */
	public void queryProductDetails(boolean details, List skus, InventoryListener listener) {
		Inventory inventory = new Inventory();
		String pkg = activity.getPackageName();
		Bundle owned = service.getPurchases(API, pkg, TYPE, null);
		int response = owned.getInt("RESPONSE_CODE");
		try {
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; response == 0 && i < data.size(); i++) {
				inventory.purchases.add(new Purchase(data.get(i), signatures.get(i)));
			}
			if (response == 0 && details && skus != null) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
				Bundle answer = service.getSkuDetails(API, pkg, TYPE, query);
				response = answer.getInt("RESPONSE_CODE");
				for (String json : answer.getStringArrayList("DETAILS_LIST")) {
					SkuDetails d = new SkuDetails(json);
					inventory.details.put(d.sku, d);
				}
			}
		} catch (Exception e) {
			response = 6;
		}
		log("inventory: " + response);
		listener.onQueryInventoryFinished(new BillingResult(response, "Inventory query"), inventory);
	}

	/** The store's buy screen answers in handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String payload) {
		Bundle buy = service.getBuyIntent(API, activity.getPackageName(), sku, TYPE, payload);
		int response = buy.getInt("RESPONSE_CODE");
		if (response == 0) {
			try {
				PendingIntent intent = buy.getParcelable("BUY_INTENT");
				this.requestCode = requestCode;
				this.purchaseListener = listener;
				act.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			} catch (IntentSender.SendIntentException e) {
				purchaseListener = null;
				response = 6;
			}
		}
		listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode == Activity.RESULT_OK && response == 0) {
			try {
				listener.onPurchaseFinished(new BillingResult(0, "Success"),
						new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")));
				return true;
			} catch (Exception e) {
				response = 5;
			}
		}
		listener.onPurchaseFinished(new BillingResult(resultCode == Activity.RESULT_CANCELED ? 1 : response, "Purchase not made"), null);
		return true;
	}

	public void consume(Purchase purchase, ConsumeListener listener) {
		int response = service.consumePurchase(API, activity.getPackageName(), purchase.token);
		listener.onConsumeFinished(purchase, new BillingResult(response, "Consume " + purchase.token));
	}
}
