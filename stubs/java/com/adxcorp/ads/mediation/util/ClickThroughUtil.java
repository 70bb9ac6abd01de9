// Stand-in for the ADX SDK's click-through helper (vendor repository only): opens the URL in the browser.
package com.adxcorp.ads.mediation.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ClickThroughUtil {
	public static void goToBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
