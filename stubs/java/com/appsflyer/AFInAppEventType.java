// Stand-in for the AppsFlyer tracker SDK's event names (an AAR, which Maven puts on no class path).
package com.appsflyer;

public class AFInAppEventType {
	public static final String PURCHASE = "af_purchase";
}
