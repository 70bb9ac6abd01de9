// Stand-in for Samsung IAP SDK 6 (not to be had: Samsung's own download): Galaxy Store's in-app purchases on this
// device. Nothing is paid unless a test's own call (IapHelper.setPurchase) has the next payment pay.
package com.samsung.android.sdk.iap.lib.vo;

/** A call's outcome: the error code (0 for none) and its text. A fresh one is a common error. */
public class ErrorVo {
	private int errorCode = -1002;
	private String errorString = "";

	public void setError(int errorCode, String errorString) {
		this.errorCode = errorCode;
		this.errorString = errorString;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorString() {
		return errorString;
	}

	@Override
	public String toString() {
		return "ErrorVo " + errorCode + " " + errorString;
	}
}
