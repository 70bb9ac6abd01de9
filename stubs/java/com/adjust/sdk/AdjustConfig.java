// Stand-in for the Adjust SDK's AdjustConfig (not served).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_PRODUCTION = "production";
	public static final String ENVIRONMENT_SANDBOX = "sandbox";

	final String appToken;
	final String environment;
	LogLevel logLevel;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel level) {
		logLevel = level;
	}

	public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
	}
}
