// Stand-in for Samsung IAP SDK 6 (not to be had: Samsung's own download): Galaxy Store's in-app purchases on this
// device. Nothing is paid unless a test's own call (IapHelper.setPurchase) has the next payment pay.
package com.samsung.android.sdk.iap.lib.vo;

/** One purchase consumed: status 0 if it was. */
public class ConsumeVo {
	private final int statusCode;

	public ConsumeVo(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
