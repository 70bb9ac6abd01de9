// Stand-in for the ADX SDK's native ad base (vendor repository only): reports the impression once and each click.
package com.adxcorp.ads.nativeads;

import android.view.View;

public abstract class BaseNativeAd {
	public interface NativeEventListener {
		void onAdImpressed();
		void onAdClicked();
	}

	private NativeEventListener mListener;
	private boolean mImpressed;

	public void setNativeEventListener(NativeEventListener listener) {
		mListener = listener;
	}

	public void recordImpression(View view) {
		if (!mImpressed && mListener != null) {
			mImpressed = true;
			mListener.onAdImpressed();
		}
	}

	public void handleClick(View view) {
		if (mListener != null) {
			mListener.onAdClicked();
		}
	}

	public void destroy() {
		mListener = null;
	}
}
