// Stand-in for the ADX SDK's native ad loader (vendor repository only): a filled request gives a text-only native ad.
package com.adxcorp.ads.nativeads;

import android.app.Activity;

import com.adxcorp.ads.common.AdFill;
import com.adxcorp.ads.nativeads.renderer.AdxNativeAdRenderer;

public class AdxNativeAd {
	public interface NativeNetworkListener {
		void onNativeLoad(NativeAd nativeAd);
		void onNativeFail();
	}

	private final NativeNetworkListener mListener;
	private AdxNativeAdRenderer mRenderer;
	private boolean mDestroyed;

	public AdxNativeAd(Activity activity, String adUnitId, NativeNetworkListener listener) {
		mListener = listener;
	}

	public void registerAdRenderer(AdxNativeAdRenderer renderer) {
		mRenderer = renderer;
	}

	public void loadAd() {
		AdFill.request(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed) {
					mListener.onNativeLoad(new NativeAd(new SimpleNativeAd("ADX native ad", "A native ad from the stand-in.", "Open")));
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed) {
					mListener.onNativeFail();
				}
			}
		});
	}

	public void destroy() {
		mDestroyed = true;
	}
}
