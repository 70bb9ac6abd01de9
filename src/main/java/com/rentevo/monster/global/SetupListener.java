package com.rentevo.monster.global;

public interface SetupListener {
	void onSetupFinished(BillingResult result);
}
