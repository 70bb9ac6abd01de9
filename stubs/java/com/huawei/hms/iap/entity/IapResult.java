// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
package com.huawei.hms.iap.entity;

/** What each of the results below holds: the call's status, its return code and message. */
public class IapResult {
	private com.huawei.hms.support.api.client.Status status;
	private int returnCode;
	private String errMsg;

	public com.huawei.hms.support.api.client.Status getStatus() {
		return status;
	}

	public void setStatus(com.huawei.hms.support.api.client.Status status) {
		this.status = status;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
