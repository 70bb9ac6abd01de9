// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
	public static int parseRespCodeFromIntent(Intent data) {
		return data == null ? -1 : data.getIntExtra("returnCode", -1);
	}

	public static String parseRespMessageFromIntent(Intent data) {
		return data == null ? "" : String.valueOf(data.getStringExtra("errMsg"));
	}
}
