// Stand-in for the ADX SDK's loaded native ad (vendor repository only).
package com.adxcorp.ads.nativeads;

public class NativeAd {
	private final BaseNativeAd mBaseNativeAd;

	public NativeAd(BaseNativeAd baseNativeAd) {
		mBaseNativeAd = baseNativeAd;
	}

	public BaseNativeAd getBaseNativeAd() {
		return mBaseNativeAd;
	}
}
