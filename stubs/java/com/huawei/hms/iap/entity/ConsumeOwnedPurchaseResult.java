// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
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
