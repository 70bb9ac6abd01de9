// Stand-in for the AdPie SDK (vendor repository only): a rewarded video, shown as a full-screen dialog that plays to its end when it is closed.
package com.gomfactory.adpie.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gomfactory.adpie.sdk.videoads.FinishState;

public class RewardedVideoAd {
	public interface RewardedVideoAdListener {
		void onRewardedVideoLoaded();
		void onRewardedVideoFailedToLoad(int errorCode);
		void onRewardedVideoStarted();
		void onRewardedVideoClicked();
		void onRewardedVideoFinished(FinishState finishState);
	}

	private final Context mContext;
	private RewardedVideoAdListener mListener;
	private boolean mLoaded;
	private boolean mDestroyed;
	private Dialog mDialog;

	public RewardedVideoAd(Context context, String slotId) {
		mContext = context;
	}

	public void setAdListener(RewardedVideoAdListener listener) {
		mListener = listener;
	}

	public void load() {
		final AdPieSDK sdk = AdPieSDK.getInstance();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed) {
					return;
				}
				if (!sdk.isInitialized()) {
					mListener.onRewardedVideoFailedToLoad(AdPieError.NOT_INITIALIZED);
				} else if (!sdk.fill) {
					mListener.onRewardedVideoFailedToLoad(AdPieError.NO_FILL);
				} else {
					mLoaded = true;
					mListener.onRewardedVideoLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		TextView view = new TextView(mContext);
		view.setText("AdPie video");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.rgb(200, 60, 0));
		view.setTextColor(Color.WHITE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onRewardedVideoClicked();
			}
		});
		mDialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen);
		mDialog.setContentView(view);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mListener.onRewardedVideoStarted();
			}
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mListener.onRewardedVideoFinished(FinishState.COMPLETED);
			}
		});
		mDialog.show();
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
