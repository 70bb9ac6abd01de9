// Stand-in for the ADX SDK's native ad assets (vendor repository only): text only, so no image is fetched.
package com.adxcorp.ads.nativeads;

public class SimpleNativeAd extends BaseNativeAd {
	private final String mTitle;
	private final String mText;
	private final String mCallToAction;

	public SimpleNativeAd(String title, String text, String callToAction) {
		mTitle = title;
		mText = text;
		mCallToAction = callToAction;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}

	public String getCallToAction() {
		return mCallToAction;
	}

	public String getIconImageUrl() {
		return null;
	}

	public String getMainImageUrl() {
		return null;
	}

	public String getPrivacyInformationIconImageUrl() {
		return null;
	}

	public String getPrivacyInformationIconClickThroughUrl() {
		return null;
	}
}
