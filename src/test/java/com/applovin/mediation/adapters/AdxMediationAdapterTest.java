package com.applovin.mediation.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.adxcorp.ads.common.AdFill;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// AppLovin MAX's part: loads the adapter by its class name, initialises it, loads and shows each format, and reads the callbacks.
// The adapter is a plug-in of the ad host, so it runs in a plain application, not the game's.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdxMediationAdapterTest {
	private final List<String> calls = new ArrayList<>();
	private final Map<String, Object[]> args = new HashMap<>();
	private final MaxAdapterResponseParameters parameters = new MaxAdapterResponseParameters("adx-unit", new Bundle());
	private Activity activity;
	private MaxAdapter adapter;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		adapter = (MaxAdapter) Class.forName("com.applovin.mediation.adapters.AdxMediationAdapter")
				.getConstructor(AppLovinSdk.class).newInstance(AppLovinSdk.getInstance(activity));
		adapter.initialize(new MaxAdapterInitializationParameters() {}, activity, record(MaxAdapter.OnCompletionListener.class));
		assertSame(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, args.get("onCompletion")[0]);
		calls.clear();
		AdFill.setFill(true);
	}

	@Test
	public void bannerLoadsShowsAndClicks() {
		((MaxAdViewAdapter) adapter).loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, record(MaxAdViewAdapterListener.class));
		ShadowLooper.idleMainLooper();
		View banner = (View) args.get("onAdViewAdLoaded")[0];
		activity.setContentView(banner);
		banner.performClick();
		assertEquals(Arrays.asList("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdClicked"), calls);
	}

	@Test
	public void noFillReachesTheLoadError() {
		AdFill.setFill(false);
		((MaxAdViewAdapter) adapter).loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, record(MaxAdViewAdapterListener.class));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("onAdViewAdLoadFailed"), calls);
		assertSame(MaxAdapterError.NO_FILL, args.get("onAdViewAdLoadFailed")[0]);
	}

	@Test
	public void interstitialShowsOnceThenIsNotReady() {
		MaxInterstitialAdapter interstitial = (MaxInterstitialAdapter) adapter;
		MaxInterstitialAdapterListener listener = record(MaxInterstitialAdapterListener.class);
		interstitial.loadInterstitialAd(parameters, activity, listener);
		ShadowLooper.idleMainLooper();
		interstitial.showInterstitialAd(parameters, activity, listener);
		clickAndClose();
		interstitial.showInterstitialAd(parameters, activity, listener);
		assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdClicked",
				"onInterstitialAdHidden", "onInterstitialAdDisplayFailed"), calls);
		assertSame(MaxAdapterError.AD_NOT_READY, args.get("onInterstitialAdDisplayFailed")[0]);
	}

	@Test
	public void rewardedShowsAndCompletes() {
		MaxRewardedAdapter rewarded = (MaxRewardedAdapter) adapter;
		MaxRewardedAdapterListener listener = record(MaxRewardedAdapterListener.class);
		AppLovinSdk.getInstance(activity).setReward(new MaxReward("gem", 5));
		rewarded.loadRewardedAd(parameters, activity, listener);
		ShadowLooper.idleMainLooper();
		rewarded.showRewardedAd(parameters, activity, listener);
		clickAndClose();
		assertEquals(Arrays.asList("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdVideoStarted",
				"onRewardedAdClicked", "onRewardedAdVideoCompleted", "onUserRewarded", "onRewardedAdHidden"), calls);
		MaxReward reward = (MaxReward) args.get("onUserRewarded")[0];
		assertEquals("gem", reward.getLabel());
		assertEquals(5, reward.getAmount());
	}

	@Test
	public void nativeAdLoadsRendersAndClicks() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		((MaxNativeAdAdapter) adapter).loadNativeAd(parameters, activity, record(MaxNativeAdAdapterListener.class));
		ShadowLooper.idleMainLooper();
		MaxNativeAdView view = new MaxNativeAdView((MaxNativeAd) args.get("onNativeAdLoaded")[0], activity);
		activity.setContentView(view);
		view.getTitleTextView().performClick();
		assertEquals(Arrays.asList("onNativeAdLoaded", "onNativeAdDisplayed", "onNativeAdClicked"), calls);
		assertEquals("ADX native ad", view.getTitleTextView().getText().toString());
	}

	private void clickAndClose() {
		ShadowLooper.idleMainLooper();
		Dialog ad = ShadowDialog.getLatestDialog();
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		ad.dismiss();
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	private <T> T record(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] arguments) {
				calls.add(method.getName());
				args.put(method.getName(), arguments);
				return null;
			}
		});
	}
}
