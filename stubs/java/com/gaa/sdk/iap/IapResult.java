// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store service is not installed on
// this device, so every call answers RESULT_NEED_UPDATE (11, "install or update ONE store"), as the SDK does there.
package com.gaa.sdk.iap;

public class IapResult {
	private int responseCode;
	private String message = "";

	public int getResponseCode() {
		return responseCode;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return responseCode == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final IapResult result = new IapResult();

		public Builder setResponseCode(int code) {
			result.responseCode = code;
			return this;
		}

		public Builder setMessage(String message) {
			result.message = message;
			return this;
		}

		public IapResult build() {
			return result;
		}
	}

	static IapResult notInstalled() {
		return newBuilder().setResponseCode(11).setMessage("ONE store service is not installed").build();
	}
}
