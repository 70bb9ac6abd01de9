// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): the ad formats.
package com.applovin.mediation;

public class MaxAdFormat {
	public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
	public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE");

	private final String mLabel;

	private MaxAdFormat(String label) {
		mLabel = label;
	}

	public String getLabel() {
		return mLabel;
	}
}
