// Stand-in for the AppsFlyer tracker SDK's attribution listener (an AAR, which Maven puts on no class path).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onConversionDataSuccess(Map<String, Object> conversionData);

	void onConversionDataFail(String errorMessage);

	void onAppOpenAttribution(Map<String, String> conversionData);

	void onAttributionFailure(String errorMessage);
}
