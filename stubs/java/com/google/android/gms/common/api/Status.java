// Stand-in for Google Play services' Status (not to be had): 0 is success.
package com.google.android.gms.common.api;

public class Status implements Result {
	final int code;
	final String message;

	public Status(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getStatusCode() {
		return code;
	}

	public String getStatusMessage() {
		return message;
	}

	public Status getStatus() {
		return this;
	}
}
