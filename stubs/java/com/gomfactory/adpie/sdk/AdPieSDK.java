// Stand-in for the AdPie SDK (vendor repository only): initialisation with the app id, and the ad server's answer (an ad or no fill), as a test's own call sets.
package com.gomfactory.adpie.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdPieSDK {
	public interface OnInitializedListener {
		void onCompleted(boolean success);
	}

	private static final AdPieSDK sInstance = new AdPieSDK();

	private boolean mInitialized;
	boolean fill;

	public static AdPieSDK getInstance() {
		return sInstance;
	}

	public String getVersion() {
		return "1.0.0";
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public void initialize(Context context, String appId) {
		initialize(context, appId, null);
	}

	public void initialize(Context context, String appId, final OnInitializedListener listener) {
		mInitialized = !TextUtils.isEmpty(appId);
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCompleted(mInitialized);
				}
			});
		}
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}
}
