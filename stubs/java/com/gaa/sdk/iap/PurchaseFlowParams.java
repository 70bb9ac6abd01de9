// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store of this device, where the
// player is signed in. Nothing is paid unless a test's own call (PurchaseClient.setPurchase) has the next purchase pay.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
	String productId;
	String productType;
	String developerPayload;
	String gameUserId;
	String oldProductId;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final PurchaseFlowParams params = new PurchaseFlowParams();

		public Builder setProductId(String id) {
			params.productId = id;
			return this;
		}

		public Builder setProductType(String type) {
			params.productType = type;
			return this;
		}

		public Builder setProductName(String name) {
			return this;
		}

		public Builder setDeveloperPayload(String payload) {
			params.developerPayload = payload;
			return this;
		}

		public Builder setGameUserId(String id) {
			params.gameUserId = id;
			return this;
		}

		public Builder setOldProductId(String id) {
			params.oldProductId = id;
			return this;
		}

		public PurchaseFlowParams build() {
			return params;
		}
	}
}
