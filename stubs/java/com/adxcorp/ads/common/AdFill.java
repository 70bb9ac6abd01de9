// Stand-in for the ADX ad server (not to be had): answers each ad request with an ad or with no fill, as a test's own call sets.
package com.adxcorp.ads.common;

import android.os.Handler;
import android.os.Looper;

public class AdFill {
	public static final int ERROR_NO_FILL = 3;

	private static boolean sFill;

	public static void setFill(boolean fill) {
		sFill = fill;
	}

	// The answer comes later on the main thread, as the SDK's callbacks do.
	public static void request(Runnable onFill, Runnable onNoFill) {
		new Handler(Looper.getMainLooper()).post(sFill ? onFill : onNoFill);
	}
}
