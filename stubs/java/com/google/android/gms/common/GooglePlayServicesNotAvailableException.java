// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not to be had).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
