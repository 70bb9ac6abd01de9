// Stand-in for the AdPie SDK (vendor repository only): its error codes and their messages.
package com.gomfactory.adpie.sdk;

public class AdPieError {
	public static final int NO_FILL = 1;
	public static final int NOT_INITIALIZED = 2;

	public static String getMessage(int errorCode) {
		switch (errorCode) {
		case NO_FILL:
			return "No ad to show.";
		case NOT_INITIALIZED:
			return "The SDK is not initialised.";
		default:
			return "Unknown error.";
		}
	}
}
