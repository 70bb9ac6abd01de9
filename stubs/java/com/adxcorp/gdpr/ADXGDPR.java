// Stand-in for the ADX SDK's consent store (vendor repository only): no consent is collected here, so none is required.
package com.adxcorp.gdpr;

import android.content.Context;

public class ADXGDPR {
	public static final String ADX_SDK_VERSION = "2.0.0";

	public enum ADXConsentState {
		ADXConsentStateNotRequired,
		ADXConsentStateDenied
	}

	public static int getResultGDPR(Context context) {
		return ADXConsentState.ADXConsentStateNotRequired.ordinal();
	}
}
