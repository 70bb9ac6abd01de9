// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): the errors an adapter reports.
package com.applovin.mediation.adapter;

public class MaxAdapterError {
	public static final MaxAdapterError NO_FILL = new MaxAdapterError("No Fill");
	public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError("Internal Error");
	public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError("Ad Not Ready");
	public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError("Ad Display Failed");

	private final String mMessage;

	private MaxAdapterError(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
