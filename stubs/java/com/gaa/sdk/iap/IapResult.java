// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store of this device, where the
// player is signed in. Nothing is paid unless a test's own call (PurchaseClient.setPurchase) has the next purchase pay.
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

	static IapResult of(int code, String message) {
		return newBuilder().setResponseCode(code).setMessage(message).build();
	}
}
