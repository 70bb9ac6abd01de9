// Stand-in for the ADX SDK's interstitial (vendor repository only): a full-screen dialog that shows the filled ad.
package com.adxcorp.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.adxcorp.ads.common.AdFill;

public class InterstitialAd {
	public interface InterstitialListener {
		void onAdLoaded();
		void onAdError(int errorCode);
		void onAdImpression();
		void onAdClicked();
		void onAdClosed();
		void onAdFailedToShow();
	}

	private final Activity mActivity;
	InterstitialListener mListener;
	private boolean mLoaded;
	private boolean mDestroyed;
	private Dialog mDialog;

	public InterstitialAd(Activity activity, String adUnitId) {
		mActivity = activity;
	}

	public void setInterstitialListener(InterstitialListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		AdFill.request(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed) {
					mLoaded = true;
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

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			mListener.onAdFailedToShow();
			return;
		}
		mLoaded = false;
		TextView view = new TextView(mActivity);
		view.setText("Ad");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.rgb(0, 90, 160));
		view.setTextColor(Color.WHITE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAdClicked();
			}
		});
		mDialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
		mDialog.setContentView(view);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mListener.onAdImpression();
			}
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onClosed();
			}
		});
		mDialog.show();
	}

	void onClosed() {
		mListener.onAdClosed();
	}

	public void destroy() {
		mDestroyed = true;
		mLoaded = false;
		if (mDialog != null) {
			mDialog.setOnDismissListener(null);
			mDialog.dismiss();
		}
	}
}
