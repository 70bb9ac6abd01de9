// Stand-in for the Google Mobile Ads mediation Adapter API (Google's repository only): the ad formats of a mediation configuration.
package com.google.android.gms.ads;

public enum AdFormat {
	REWARDED
}
