// Stand-in for the ADX SDK's banner (vendor repository only): a plain view that shows once the ad request is filled.
package com.adxcorp.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.adxcorp.ads.common.AdConstants;
import com.adxcorp.ads.common.AdFill;

public class BannerAd extends TextView {
	public interface BannerListener {
		void onAdLoaded();
		void onAdError(int errorCode);
		void onAdClicked();
	}

	private BannerListener mListener;
	private boolean mDestroyed;

	public BannerAd(Activity activity, String adUnitId, AdConstants.BANNER_AD_SIZE size) {
		super(activity);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0, 90, 160));
		setTextColor(Color.WHITE);
		setMinimumHeight(Math.round(50 * getResources().getDisplayMetrics().density));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAdClicked();
			}
		});
	}

	public void disableAutoRefresh() {
	}

	public void setBannerListener(BannerListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		AdFill.request(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed) {
					setText("Ad");
					mListener.onAdLoaded();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed) {
					mListener.onAdError(AdFill.ERROR_NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		mDestroyed = true;
	}
}
