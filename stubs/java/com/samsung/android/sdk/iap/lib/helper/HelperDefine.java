// Stand-in for Samsung IAP SDK 6 (not to be had: Samsung's own download): Galaxy Store's in-app purchases on this
// device. Nothing is paid unless a test's own call (IapHelper.setPurchase) has the next payment pay.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
	public static final int IAP_ERROR_NONE = 0;
	public static final int IAP_PAYMENT_IS_CANCELED = 1;
	public static final int IAP_ERROR_ALREADY_PURCHASED = -1003;
	public static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = -1005;
	public static final int IAP_ERROR_ITEM_NOT_OWNED = -1010;

	public enum OperationMode {
		OPERATION_MODE_TEST,
		OPERATION_MODE_PRODUCTION
	}
}
