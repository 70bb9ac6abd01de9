// Stand-in for the ADX SDK's native renderer (vendor repository only): holds the view binder; the mediation host renders.
package com.adxcorp.ads.nativeads.renderer;

import com.adxcorp.ads.nativeads.AdxViewBinder;

public class AdxNativeAdRenderer {
	private final AdxViewBinder mViewBinder;

	public AdxNativeAdRenderer(AdxViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}
}
