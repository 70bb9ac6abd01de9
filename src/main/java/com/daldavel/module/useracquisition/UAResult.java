/*
 * Holds a result code and message; any code of zero or above, zero included, counts as success,
 * and a negative code counts as failure.
 */
package com.daldavel.module.useracquisition;

public class UAResult {
	public int mResultCode;
	public String mResultMsg;

	public UAResult(int resultCode, String resultMsg) {
		mResultCode = resultCode;
		mResultMsg = resultMsg;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public String getResultMsg() {
		return mResultMsg;
	}
	
	public boolean isFailure() {
		return !isSuccess();
	}

	public boolean isSuccess() {
		return mResultCode >= 0;
	}

	@Override
	public String toString() {
		return "UAResult Info : (ResultCode : " + mResultCode + ", ResultMsg : " + mResultMsg + ")";
	}

}
