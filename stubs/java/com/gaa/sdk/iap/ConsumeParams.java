// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store of this device, where the
// player is signed in. Nothing is paid unless a test's own call (PurchaseClient.setPurchase) has the next purchase pay.
package com.gaa.sdk.iap;

public class ConsumeParams {
	PurchaseData purchaseData;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final ConsumeParams params = new ConsumeParams();

		public Builder setPurchaseData(PurchaseData data) {
			params.purchaseData = data;
			return this;
		}

		public ConsumeParams build() {
			return params;
		}
	}
}
