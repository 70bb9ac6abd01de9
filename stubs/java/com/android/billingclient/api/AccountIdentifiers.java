// Stand-in for Google Play Billing 3.x (not to be had): the account a purchase was made for.
package com.android.billingclient.api;

public class AccountIdentifiers {
	private final String obfuscatedAccountId;

	AccountIdentifiers(String obfuscatedAccountId) {
		this.obfuscatedAccountId = obfuscatedAccountId;
	}

	public String getObfuscatedAccountId() {
		return obfuscatedAccountId;
	}
}
