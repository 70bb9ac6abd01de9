// Stand-in for MoPub's BaseAd contract (the SDK is retired and not served): the base of the ads that MoPub loads by class name; internalLoad and internalShow are the host's calls.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

public abstract class BaseAd {
	public interface LoadListener {
		void onAdLoaded();
		void onAdLoadFailed(MoPubErrorCode errorCode);
	}

	public interface InteractionListener {
		void onAdShown();
		void onAdImpression();
		void onAdClicked();
		void onAdComplete(MoPubReward reward);
		void onAdDismissed();
		void onAdFailed(MoPubErrorCode errorCode);
	}

	protected LoadListener mLoadListener;
	protected InteractionListener mInteractionListener;

	protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, AdData adData) throws Exception;

	protected abstract void load(Context context, AdData adData) throws Exception;

	protected abstract void show();

	protected abstract void onInvalidate();

	protected abstract LifecycleListener getLifecycleListener();

	protected abstract String getAdNetworkId();

	public final void internalLoad(Context context, LoadListener loadListener, AdData adData) throws Exception {
		mLoadListener = loadListener;
		load(context, adData);
	}

	public final void internalShow(InteractionListener interactionListener) {
		mInteractionListener = interactionListener;
		show();
	}
}
