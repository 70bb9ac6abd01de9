package com.rentevo.monster.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a store query found: the owned purchases and the details of the products asked for.
 */
public class Inventory {
	final List<Purchase> purchases = new ArrayList<Purchase>();
	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	public List getPurchases() {
		return purchases;
	}

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}
}
