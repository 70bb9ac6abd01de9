// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo extends IapResult {
	private String inAppPurchaseData;
	private String inAppDataSignature;

	public String getInAppPurchaseData() {
		return inAppPurchaseData;
	}

	public void setInAppPurchaseData(String inAppPurchaseData) {
		this.inAppPurchaseData = inAppPurchaseData;
	}

	public String getInAppDataSignature() {
		return inAppDataSignature;
	}

	public void setInAppDataSignature(String inAppDataSignature) {
		this.inAppDataSignature = inAppDataSignature;
	}
}
