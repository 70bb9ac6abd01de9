package com.rentevo.monster.global;

public interface InventoryListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
