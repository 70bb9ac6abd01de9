package com.rentevo.monster.global;

public interface ConsumeListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
