// Stand-in for Google Play Billing 3.x (not to be had): what a billing flow buys.
package com.android.billingclient.api;

public class BillingFlowParams {

	public @interface ProrationMode {
		int IMMEDIATE_WITH_TIME_PRORATION = 1;
	}

	SkuDetails skuDetails;
	String oldSku;
	String oldSkuPurchaseToken;
	int prorationMode;
	String obfuscatedAccountId;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			params.skuDetails = skuDetails;
			return this;
		}

		public Builder setOldSku(String oldSku, String purchaseToken) {
			params.oldSku = oldSku;
			params.oldSkuPurchaseToken = purchaseToken;
			return this;
		}

		public Builder setReplaceSkusProrationMode(int mode) {
			params.prorationMode = mode;
			return this;
		}

		public Builder setObfuscatedAccountId(String id) {
			params.obfuscatedAccountId = id;
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
