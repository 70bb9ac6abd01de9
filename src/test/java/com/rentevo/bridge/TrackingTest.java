package com.rentevo.bridge;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.rentevo.monster.global.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	@Test
	public void theGamesEventsReachTheTrackersAndTheLockFollowsTheFirstCountryFound() throws Exception {
		AppStart.start();
		BridgeMain game = BridgeMain.context;
		// an English device with no network: not a locked region, so the install tracker runs
		assertFalse(BridgeMain.IsLockLocale());
		com.c.k.sent.clear();
		Adjust.sent.clear();

		BridgeMain.TrackPurchase("gem_10", "0.99", "USD");
		BridgeMain.TrackPurchase("gem_10", "0", "USD");
		BridgeMain.TrackAction(1);
		BridgeMain.Adjust_TrackAction("lv5up");
		BridgeMain.AdXSend("gem_10", "0.99");
		BridgeMain.FlurrySend("stage_clear".getBytes(), "stage|mode".getBytes(), "3|hard".getBytes());
		BridgeMain.FacebookSend(2, "7", null);

		Map<String, String> flurry = new HashMap<String, String>();
		flurry.put("stage", "3");
		flurry.put("mode", "hard");
		assertTrue(AppStart.until(() -> FlurryAgent.sent.contains("stage_clear " + flurry) && AppEventsLogger.sent.contains("fb_mobile_level_achieved Bundle[{fb_level=7}]")));
		assertTrue(com.c.k.sent.containsAll(Arrays.asList("purchase 0.99 USD", "event 933263306")));
		assertTrue(it.partytrack.sdk.a_2.sent.contains("gem_10 0.99 USD 1"));
		assertTrue(Adjust.sent.containsAll(Arrays.asList("sc4sup " + (double) 0.99f + " USD", "w8grh7", "lv5up")));
		assertTrue(com.a.a.b_2.sent.contains("gem_10 0.99 USD"));
		// a free purchase is no revenue: it is not tracked
		assertFalse(com.c.k.sent.contains("purchase 0.0 USD") || Adjust.sent.contains("sc4sup 0.0 USD"));

		// the first country code found is kept: a Korean network locks, and a later one does not unlock
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		new File(game.getFilesDir(), "mat.locale").delete();
		shadowOf(telephony).setNetworkOperator("45005");
		game.InitLockLocale();
		assertTrue(BridgeMain.IsLockLocale());
		shadowOf(telephony).setNetworkOperator("310260");
		game.InitLockLocale();
		assertTrue(BridgeMain.IsLockLocale());
		BridgeMain.TrackAction(2);
		assertFalse(com.c.k.sent.contains("event 933263304"));
		assertTrue(Adjust.sent.contains("tbl805"));
	}
}
