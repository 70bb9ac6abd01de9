// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store service is not installed on
// this device, so every call answers RESULT_NEED_UPDATE (11, "install or update ONE store"), as the SDK does there.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setProductId(String id) {
			return this;
		}

		public Builder setProductType(String type) {
			return this;
		}

		public Builder setProductName(String name) {
			return this;
		}

		public Builder setDeveloperPayload(String payload) {
			return this;
		}

		public Builder setGameUserId(String id) {
			return this;
		}

		public Builder setOldProductId(String id) {
			return this;
		}
		public PurchaseFlowParams build() {
			return new PurchaseFlowParams();
		}
	}
}
