// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
	private int priceType;
	private String continuationToken;

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public String getContinuationToken() {
		return continuationToken;
	}

	public void setContinuationToken(String continuationToken) {
		this.continuationToken = continuationToken;
	}
}
