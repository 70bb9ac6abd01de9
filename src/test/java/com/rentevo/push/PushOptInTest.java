package com.rentevo.push;

import GLRenderer.EngineStandIn;
import GLRenderer.GLRenderer;

import android.app.Application;

import com.rentevo.monster.global.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.rentevo.circle.notification.PushDisplayTest.push;
import static com.rentevo.circle.notification.PushDisplayTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushOptInTest {

	@Test
	public void theGameTurnsThePromotionPushAndAllServerPushesOff() throws Exception {
		EngineStandIn.calls.clear();
		AppStart.start();
		Application app = RuntimeEnvironment.getApplication();
		// the start's push registration turns the promotion push on, once its id has come
		assertTrue(AppStart.until(() -> EngineStandIn.calls.stream().anyMatch(c -> c.startsWith("onReceivePushID("))));
		assertEquals(1, GLRenderer.GvGetRentevoPush());
		assertEquals(1, GLRenderer.GvGetNoticePush());

		// opted out of the promotion push: a push without a sender is dropped, a sender's still shows
		GLRenderer.GvSetRentevoPush(0);
		assertEquals(0, GLRenderer.GvGetRentevoPush());
		push(null, "Sale today", "1");
		push("Guild", "Guild war at nine", "1");
		assertTrue(AppStart.until(() -> shown("Guild war at nine")));
		assertFalse(shown("Sale today"));

		// notice push off: the receiver drops every push before its service starts
		GLRenderer.GvSetNoticePush(0);
		assertEquals(0, GLRenderer.GvGetNoticePush());
		shadowOf(app).clearStartedServices();
		push("Guild", "Guild war at ten", "1");
		assertNull(shadowOf(app).getNextStartedService());
	}
}
