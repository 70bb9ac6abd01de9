// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): the ad unit's placement and server parameters that MAX hands to each load and show.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public class MaxAdapterResponseParameters {
	private final String mThirdPartyAdPlacementId;
	private final Bundle mServerParameters;

	public MaxAdapterResponseParameters(String thirdPartyAdPlacementId, Bundle serverParameters) {
		mThirdPartyAdPlacementId = thirdPartyAdPlacementId;
		mServerParameters = serverParameters;
	}

	public String getThirdPartyAdPlacementId() {
		return mThirdPartyAdPlacementId;
	}

	public Bundle getServerParameters() {
		return mServerParameters;
	}
}
