// Stand-in for Samsung IAP SDK 6 (not to be had: Samsung's own download): Galaxy Store's in-app purchases on this
// device. Nothing is paid unless a test's own call (IapHelper.setPurchase) has the next payment pay.
package com.samsung.android.sdk.iap.lib.vo;

/** A purchase, as the store's JSON gives it. */
public class PurchaseVo extends ProductVo {
	public PurchaseVo(String jsonString) {
		super(jsonString);
	}

	public String getPurchaseId() {
		return json.optString("mPurchaseId");
	}

	public String getPassThroughParam() {
		return json.optString("mPassThroughParam");
	}

	public String dump() {
		return jsonString;
	}
}
