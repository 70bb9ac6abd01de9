package com.galvivo.userengagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.base.Property;
import com.galvivo.promotion.PromotionKeys;
import com.galvivo.promotion.PromotionTestBase;
import com.galvivo.standalone.HiveLifecycle;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import platform.Screens;

/** The links handed to the library: the install's deferred link, coupons, the game's own events. */
public class UserEngagementTest extends PromotionTestBase {
	private final List<String> events = new ArrayList<>();
	private final List<JSONObject> ends = new ArrayList<>();
	private final List<ResultAPI> endResults = new ArrayList<>();

	private void ready() {
		Promotion.setEngagementListener((result, type, state, param) -> {
			events.add(type + " " + state);
			if (state == Promotion.EngagementEventState.END) {
				ends.add(param);
				endResults.add(result);
			}
		});
		assertTrue(Promotion.setEngagementReady(true).isSuccess());
	}

	@After
	public void notReady() {
		Promotion.setEngagementReady(false);
		Promotion.setEngagementListener(null);
	}

	@Test
	public void deferredLinkReachesTheServerWithTheInstallsData() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.rentevo.monster.global://invite?sender=2002"));
		Activity deferred = Robolectric.buildActivity(DeferredDeeplinkActivity.class, link).setup().get();
		assertEquals("com.rentevo.monster.global://invite?sender=2002", DeferredDeeplinkActivity.getSharedPreferencesData("deferred_deeplink_info"));
		assertEquals("com.rentevo.monster.global.ActivitySplash", shadowOf(deferred).getNextStartedActivity().getComponent().getClassName());

		// the first sign-in of the install sends the install's data once
		Property.Companion.getINSTANCE().removeValue(PromotionKeys.INSTANCE.getDOWNLOAD_INFO_VERSION());
		HiveLifecycle.INSTANCE.onSignIn(HiveLifecycle.INSTANCE.getAccount());
		assertTrue(Screens.until(() -> DeferredDeeplinkActivity.getSharedPreferencesData("deferred_deeplink_info") == null));
		List<Promotion.AppInvitationSenderInfo> sender = new ArrayList<>();
		Promotion.getAppInvitationSenderInfo((result, info) -> sender.add(info));
		assertTrue(Screens.until(() -> sender.size() == 1));
		assertEquals("2002", sender.get(0).getSenderVid());
	}

	@Test
	public void couponIsConsumedOnceThroughItsLink() throws Exception {
		ready();
		assertTrue(Promotion.processURI("interwork://hive/promotioncoupon?couponid=WELCOME2024"));
		assertTrue(Screens.until(() -> events.contains("EVENT_TYPE FINISH")));
		assertEquals(List.of("EVENT_TYPE BEGIN", "COUPON START", "COUPON END", "EVENT_TYPE FINISH"), events);
		assertEquals(100, ends.get(0).getInt("code"));

		List<UserEngagementCoupon.CouponConsumeResult> consumed = new ArrayList<>();
		Promotion.consumeCoupon("WELCOME2024", (result, code, message) -> consumed.add(code));
		Promotion.consumeCoupon("NOSUCHCOUPON", (result, code, message) -> consumed.add(code));
		assertTrue(Screens.until(() -> consumed.size() == 2));
		assertTrue(consumed.containsAll(List.of(UserEngagementCoupon.CouponConsumeResult.Used, UserEngagementCoupon.CouponConsumeResult.NoMatching)));
	}

	@Test
	public void gamesOwnLinkIsHandedToTheGame() throws Exception {
		ready();
		assertTrue(Promotion.processURI("com.rentevo.monster.global://game/reward?item=gold"));
		assertTrue(Screens.until(() -> events.contains("EVENT END")));
		assertEquals("item=gold", ends.get(0).getString("param"));
		assertEquals("/reward", ends.get(0).getString("path"));
	}

	@Test
	public void wrongLinksAndCouponsWithoutIdAreRefused() throws Exception {
		Promotion.setEngagementListener(null);
		assertEquals(ResultAPI.Code.UserEngagementListenerNotRegistered, Promotion.setEngagementReady(true).getCode());
		ready();
		assertFalse(Promotion.processURI("market://hive/promotioncoupon?couponid=WELCOME2024"));
		assertFalse(Promotion.processURI("interwork://hive/nosuchapi"));
		assertTrue(Promotion.processURI("interwork://hive/promotioncoupon"));
		assertTrue(Screens.until(() -> events.contains("EVENT_TYPE FINISH")));
		assertEquals(ResultAPI.Code.UserEngagementEmptyCouponId, endResults.get(0).getCode());
	}
}
