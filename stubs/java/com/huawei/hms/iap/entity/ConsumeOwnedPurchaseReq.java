// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
	private String purchaseToken;

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
}
