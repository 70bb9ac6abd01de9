package com.google.ads.mediation.adpie;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import com.gomfactory.adpie.sdk.AdPieSDK;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The Mobile Ads SDK's part: loads the adapter by its class name, initialises it, loads and shows the rewarded ad, and reads the callbacks.
// The adapter is a plug-in of the ad host, so it runs in a plain application, not the game's.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPieRewardedVideoAdapterTest {
	private final List<String> calls = new ArrayList<>();
	private final Map<String, Object[]> args = new HashMap<>();
	private MediationRewardedAd loadedAd;

	@Test
	public void rewardedAdLoadsShowsAndRewards() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdPieSDK.getInstance().setFill(true);
		Bundle serverParameters = new Bundle();
		serverParameters.putString("parameter", "{\"app_id\":\"adpie-app\",\"slot_id\":\"adpie-slot\"}");
		Adapter adapter = (Adapter) Class.forName("com.google.ads.mediation.adpie.AdPieRewardedVideoAdapter").getDeclaredConstructor().newInstance();
		adapter.initialize(activity, record(InitializationCompleteCallback.class),
				Arrays.asList(new MediationConfiguration(AdFormat.REWARDED, serverParameters)));
		ShadowLooper.idleMainLooper();
		adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParameters),
				new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
			@Override
			public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
				calls.add("onSuccess");
				loadedAd = ad;
				return record(MediationRewardedAdCallback.class);
			}

			@Override
			public void onFailure(String error) {
				calls.add("onFailure " + error);
			}
		});
		ShadowLooper.idleMainLooper();
		loadedAd.showAd(activity);
		ShadowLooper.idleMainLooper();
		Dialog video = ShadowDialog.getLatestDialog();
		((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0).performClick();
		video.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("onInitializationSucceeded", "onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression",
				"onVideoComplete", "onUserEarnedReward", "onAdClosed"), calls);
		RewardItem reward = (RewardItem) args.get("onUserEarnedReward")[0];
		assertEquals("reward", reward.getType());
		assertEquals(1, reward.getAmount());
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
