/*
 * Pairs a numeric result code with a message; any code of zero or above counts as success and any
 * negative code counts as failure.
 */
package com.daldavel.module.hiveiap;

public class HiveIAPResult {
	public int mResultCode = 0;
	public String mResultMsg;

	public HiveIAPResult(final int resultCode, final String msg) {
		mResultCode = resultCode;
		mResultMsg = msg;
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
		// For example, codes 0 and 5 are successes and -1001 is a failure.
		return mResultCode >= 0;
	}

	@Override
	public String toString() {
		return "HiveIAPResult Info : " + "(ResultCode : " + mResultCode + ", ResultMsg : "
				+ mResultMsg + ")";
	}
};
