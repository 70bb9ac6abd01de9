/*
 * Hosts a single in-app purchase. It reads the item index, product id and payload from its intent.
 * When billing is ready (purchaseState 1), it registers itself with PurchaseBridge and queries the
 * inventory. Existing purchases go to the bridge's check listener; otherwise the purchase flow
 * starts with request code 10001. A successful purchase triggers another inventory query through
 * the bridge, whose listeners end this activity through finishWithResult. The static purchaseState
 * and billingHelper are shared with PurchaseBridge and its listeners.
 */
package com.rentevo.monster.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.rentevo.monster.global.BillingHelper;
import com.rentevo.monster.global.BillingResult;
import com.rentevo.monster.global.ConsumeListener;
import com.rentevo.monster.global.Inventory;
import com.rentevo.monster.global.InventoryListener;
import com.rentevo.monster.global.Purchase;
import com.rentevo.monster.global.PurchaseListener;
import com.rentevo.push.GameActivity;

import java.util.ArrayList;
import java.util.List;

public class InAppActivity extends Activity {

	static Activity hostActivity;
	static int purchaseIndex;
	static BillingHelper billingHelper;
	String productId;
	String payloadText;
	int pendingState;
	int pendingCode;
	static String ndkPrefix = "_ndk_";
	/**
	 * Stays 0 until SetupFinishedListener sets it to 1 after a successful billing setup. Every
	 * billing call checks for 1.
	 */
	static int purchaseState = 0;

	public static int getPurchaseState() {
		return purchaseState;
	}

	/**
	 * The first argument becomes the activity result code, and the error codes travel as extras.
	 * Callers pass 1 for failure and -1 (RESULT_OK) for success.
	 */
	public void finishWithResult(int i, int iap_err, int iap_sub_err) {
		Intent intent = new Intent();
		intent.putExtra("iap_err", iap_err);
		intent.putExtra("iap_sub_err", iap_sub_err);
		setResult(i, intent);
		finish();

	}

	void showError(String mError) {
		showMessage("Error: " + mError);
	}

	void showMessage(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle querySkus = new Bundle();
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(productId);
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		}
		// The billing helper gets the first chance at the result; only results it does not handle
		// reach the superclass.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
	}

	InventoryListener inventoryListener = new InventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
			if (!result.isFailure()) {
				List purchases = inv.getPurchases();

				if (purchases.size() > 0) {
					// Already-owned purchases are routed to the bridge's verify-and-consume path
					// instead of buying again.
					PurchaseBridge.inventoryHandler.onQueryInventoryFinished(result, inv);
				} else {
					// 10001 is the request code for the purchase flow, and onDestroy reuses it.
					billingHelper.launchPurchaseFlow(hostActivity, productId, 10001, purchaseListener, payloadText);
				}
			}
		}
	};
	PurchaseListener purchaseListener = new PurchaseListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			if (result.isFailure()) {
				showError("Error purchasing: " + result);
				finishWithResult(1, -9998, 0);
			} else {
				PurchaseBridge.queryInventory();
			}

		}
	};

	@Override
	public void onBackPressed() {
		finishWithResult(1, -1, 0);

	}

	ConsumeListener consumeListener = new ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
			if (!result.isSuccess()) {
				showError("Error while consuming: " + result);
				finishWithResult(1, -1, 0);
			} else {

				// A successful consume reports RESULT_OK with the same combined flag value that
				// PollHandler uses on success.
				finishWithResult(-1, 536870912 | 1073741824, 0);

			}

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Intent intent = getIntent();
		int purchaseId = intent.getIntExtra("idx", -1);
		productId = intent.getStringExtra("pid");
		// A missing payload extra becomes the string "-1".
		payloadText = Long.toString(intent.getLongExtra("payload", -1));
		pendingState = 0;
		pendingCode = 0;
		hostActivity = this;
		GameActivity.IAP_serviceDestroy = 0;

		if (purchaseId > -1) {
			purchaseIndex = purchaseId;
			// The bridge callback is cleared first and re-registered only when billing setup has
			// succeeded.
			PurchaseBridge.setHostActivity(null);
			if (purchaseState == 1) {
				PurchaseBridge.setHostActivity(this);
				billingHelper.queryInventory(inventoryListener);
			}
		} else {
			// A missing idx extra defaults to -1 and ends the activity at once with failure.
			finishWithResult(1, -1, 0);
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		if (MonsterWarlordActivity.activity_result_state == 1) {
			billingHelper.handleActivityResult(10001, 0, null);
		}
		// Unregistering stops later bridge callbacks from calling finishWithResult on this
		// destroyed activity.
		PurchaseBridge.setHostActivity(null);
		GameActivity.IAP_serviceDestroy = 1;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
