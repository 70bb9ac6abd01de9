// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
package com.huawei.hms.iap.entity;

public class ProductInfoReq {
	private int priceType;
	private java.util.List<String> productIds;

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public java.util.List<String> getProductIds() {
		return productIds;
	}

	public void setProductIds(java.util.List<String> productIds) {
		this.productIds = productIds;
	}
}
