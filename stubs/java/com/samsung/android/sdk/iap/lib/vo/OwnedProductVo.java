// Stand-in for Samsung IAP SDK 6 (not to be had: Samsung's own download): Galaxy Store's in-app purchases on this
// device. Nothing is paid unless a test's own call (IapHelper.setPurchase) has the next payment pay.
package com.samsung.android.sdk.iap.lib.vo;

/** A product the player owns, with the purchase that made it. */
public class OwnedProductVo extends PurchaseVo {
	public OwnedProductVo(String jsonString) {
		super(jsonString);
	}
}
