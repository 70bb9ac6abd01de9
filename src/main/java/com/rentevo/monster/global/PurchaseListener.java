package com.rentevo.monster.global;

public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
