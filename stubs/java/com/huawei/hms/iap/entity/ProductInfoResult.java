// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
package com.huawei.hms.iap.entity;

public class ProductInfoResult extends IapResult {
	private java.util.List<ProductInfo> productInfoList;

	public java.util.List<ProductInfo> getProductInfoList() {
		return productInfoList;
	}

	public void setProductInfoList(java.util.List<ProductInfo> productInfoList) {
		this.productInfoList = productInfoList;
	}
}
