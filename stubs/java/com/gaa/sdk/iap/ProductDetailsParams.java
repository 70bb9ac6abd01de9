// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store of this device, where the
// player is signed in. Nothing is paid unless a test's own call (PurchaseClient.setPurchase) has the next purchase pay.
package com.gaa.sdk.iap;

import java.util.List;

public class ProductDetailsParams {
	List<String> productIds = List.of();
	String productType;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final ProductDetailsParams params = new ProductDetailsParams();

		public Builder setProductIdList(List<String> ids) {
			params.productIds = ids;
			return this;
		}

		public Builder setProductType(String type) {
			params.productType = type;
			return this;
		}

		public ProductDetailsParams build() {
			return params;
		}
	}
}
