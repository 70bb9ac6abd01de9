// Stand-in for the ADX SDK's display helper (vendor repository only).
package com.adxcorp.ads.mediation.util;

import android.content.Context;

public class DisplayUtil {
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
