package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;

import com.gomfactory.adpie.sdk.AdPieSDK;
import com.mopub.common.MoPubReward;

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

// MoPub's part: loads the ad by its class name, initialises the network, loads and shows the rewarded video, and reads the callbacks.
// The adapter is a plug-in of the ad host, so it runs in a plain application, not the game's.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPieRewardedVideoTest {
	private final List<String> calls = new ArrayList<>();
	private final Map<String, Object[]> args = new HashMap<>();

	@Test
	public void rewardedVideoLoadsShowsAndRewards() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdPieSDK.getInstance().setFill(true);
		AdData adData = new AdData(Map.of("app_id", "adpie-app", "slot_id", "adpie-slot"));
		BaseAd ad = (BaseAd) Class.forName("com.mopub.mobileads.AdPieRewardedVideo").getDeclaredConstructor().newInstance();
		ad.checkAndInitializeSdk(activity, adData);
		ad.internalLoad(activity, record(BaseAd.LoadListener.class), adData);
		ShadowLooper.idleMainLooper();
		ad.internalShow(record(BaseAd.InteractionListener.class));
		ShadowLooper.idleMainLooper();
		Dialog video = ShadowDialog.getLatestDialog();
		((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0).performClick();
		video.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("onAdLoaded", "onAdShown", "onAdImpression", "onAdClicked", "onAdComplete", "onAdDismissed"), calls);
		assertTrue(((MoPubReward) args.get("onAdComplete")[0]).isSuccessful());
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
