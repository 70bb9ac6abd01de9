package com.rentevo.nexus2.cpi;

import GLRenderer.EngineStandIn;
import GLRenderer.GLRenderer;

import android.content.Intent;
import android.view.View;

import com.rentevo.circle.banner.ViewManager;
import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;
import com.rentevo.server.GiftServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftWallTest {

	@Test
	public void theGiftWallOpensFromItsButtonAndTheGiftsTheServerRecordedReachTheEngine() throws Exception {
		// a process starts with no circle views: those of an earlier start stay in this sandbox
		ViewManager.getInstance().release();
		GameActivity game = AppStart.start();
		// the start's connect turns the gift wall on
		assertTrue(AppStart.until(() -> GLRenderer.GvCheckCPI() == 1));

		GLRenderer.GvSetVisibleGift(1);
		ShadowLooper.idleMainLooper();
		View button = ViewManager.getInstance().findView(1);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent wall = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(RentevoGiftActivity.class.getName(), wall.getComponent().getClassName());
		GLRenderer.GvStartCPIActivity();
		assertEquals(wall.getComponent(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent());
		RentevoGiftActivity screen = Robolectric.buildActivity(RentevoGiftActivity.class, wall).setup().get();
		// the wall's page: an offer opens the store; its back link closes the wall
		GiftWebView page = (GiftWebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getJavascriptInterface("giftapp") instanceof GiftJsBridge);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.offer");
		assertEquals("market://details?id=com.example.offer", shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://gift-service.example/B");
		assertTrue(screen.isFinishing());
		GLRenderer.GvSetVisibleGift(0);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, button.getVisibility());

		// an offered app was installed: the server has a gift for this device, which the game asks for
		GiftServer.credit(GiftData.uuid, new JSONObject().put("item", "jewel").put("amount", 10));
		EngineStandIn.calls.clear();
		GLRenderer.GvRequestGift();
		assertTrue(AppStart.until(() -> EngineStandIn.calls.stream().anyMatch(c -> c.startsWith("onGetGiftJSON("))));
		assertEquals("onGetGiftJSON({\"gifts\":[{\"item\":\"jewel\",\"amount\":10}]})", EngineStandIn.calls.get(0));
		assertEquals(GiftData.uuid, GiftServer.delivered.get(GiftServer.delivered.size() - 1).getString("uuid"));
		// and the game confirms them
		assertTrue(AppStart.until(() -> !GiftServer.confirmed.isEmpty()));
		assertEquals(GiftData.uuid, GiftServer.confirmed.get(0).getJSONArray("gift_result").getJSONObject(0).getString("uuid"));
	}
}
