// Stand-in for the AppsFlyer tracker SDK's event parameter names (an AAR, which Maven puts on no class path).
package com.appsflyer;

public class AFInAppEventParameterName {
	public static final String REVENUE = "af_revenue";
	public static final String CURRENCY = "af_currency";
	public static final String QUANTITY = "af_quantity";
	public static final String CONTENT = "af_content";
	public static final String CONTENT_TYPE = "af_content_type";
	public static final String RECEIPT_ID = "af_receipt_id";
}
