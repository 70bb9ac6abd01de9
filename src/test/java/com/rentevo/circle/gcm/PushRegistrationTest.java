package com.rentevo.circle.gcm;

import GLRenderer.EngineStandIn;
import GLRenderer.GLRenderer;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;
import com.rentevo.server.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@Test
	public void theStartRegistersWithGcmAndThePushServerAndHandsTheIdToTheEngine() throws Exception {
		EngineStandIn.calls.clear();
		GameActivity game = AppStart.start();

		assertTrue(AppStart.until(() -> EngineStandIn.calls.stream().anyMatch(c -> c.startsWith("onReceivePushID("))));
		String call = EngineStandIn.calls.stream().filter(c -> c.startsWith("onReceivePushID(")).findFirst().get();
		String id = call.substring("onReceivePushID(".length(), call.length() - 1);
		assertTrue(GoogleCloudMessaging.registered.contains(id));
		Map<String, String> registration = PushServer.registered.stream().filter(r -> id.equals(r.get("device_token"))).findFirst().get();
		assertEquals("gcm", registration.get("type"));
		// kept for the next start, which then registers no more
		assertEquals(id, GcmRegistry.getRegistrationId(game));
		assertTrue(GcmRegistry.isRegisteredOnServer(game));
		assertEquals(id, GameActivity.pushKey);
		assertEquals(1, GLRenderer.GvGetRentevoPush());
	}
}
