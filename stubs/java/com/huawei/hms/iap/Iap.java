// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
	public static IapClient getIapClient(Activity activity) {
		return new IapClient();
	}
}
