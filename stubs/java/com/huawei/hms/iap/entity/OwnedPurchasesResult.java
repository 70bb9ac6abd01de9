// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesResult extends IapResult {
	private java.util.List<String> itemList;
	private java.util.List<String> inAppPurchaseDataList;
	private java.util.List<String> inAppSignature;
	private String continuationToken;

	public java.util.List<String> getItemList() {
		return itemList;
	}

	public void setItemList(java.util.List<String> itemList) {
		this.itemList = itemList;
	}

	public java.util.List<String> getInAppPurchaseDataList() {
		return inAppPurchaseDataList;
	}

	public void setInAppPurchaseDataList(java.util.List<String> inAppPurchaseDataList) {
		this.inAppPurchaseDataList = inAppPurchaseDataList;
	}

	public java.util.List<String> getInAppSignature() {
		return inAppSignature;
	}

	public void setInAppSignature(java.util.List<String> inAppSignature) {
		this.inAppSignature = inAppSignature;
	}

	public String getContinuationToken() {
		return continuationToken;
	}

	public void setContinuationToken(String continuationToken) {
		this.continuationToken = continuationToken;
	}
}
