// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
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
