package com.rentevo.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.push.GameActivity;
import com.rentevo.monster.global.AppStart;
import com.rentevo.server.GameServers;
import com.rentevo.server.TermsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GvDrmRefusalTest {

	@Test
	public void noTermsAcceptedNoGame() throws Exception {
		GameActivity game = GvDrmActivityTest.startInKorea();
		ShadowActivity.IntentForResult gate = shadowOf(game).getNextStartedActivityForResult();
		String uuid = CircleUtils.getUuid(game);

		// off a Korean network no terms page shows, and the terms server has no consent of this device: blocked
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
		GvDrmActivity terms = Robolectric.buildActivity(GvDrmActivity.class, gate.intent).setup().get();
		assertNull(GvDrmActivityTest.termsPage(terms));
		pressOk(terms);
		assertEquals(CircleSettings.AUTH_BLOCKED, CircleSettings.getAuthState(game));

		// a device that the terms server blocks stays blocked though the player accepts, here on the bundled
		// terms page that shows when the server's page fails to load
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
		TermsServer.blocked.add(uuid);
		terms = Robolectric.buildActivity(GvDrmActivity.class, gate.intent).setup().get();
		WebView page = GvDrmActivityTest.termsPage(terms);
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "unreachable", shadowOf(page).getLastLoadedUrl());
		assertEquals("file:///android_asset/circle_policy_v.html", shadowOf(page).getLastLoadedUrl());
		Object bridge = shadowOf(page).getJavascriptInterface("authapp");
		Method localAccept = bridge.getClass().getMethod("auth_local_accept", long.class);
		localAccept.setAccessible(true);
		localAccept.invoke(bridge, System.currentTimeMillis() / 1000);
		pressOk(terms);
		assertEquals(CircleSettings.AUTH_BLOCKED, CircleSettings.getAuthState(game));
		assertFalse(TermsServer.consents.containsKey(uuid));
		TermsServer.blocked.remove(uuid);

		// a terms server answer without a code confirms nothing: the acceptance stays pending
		GameServers.route("live.publisher.example/auth.php", (request, body) -> "{\"message\": \"\"}".getBytes());
		try {
			terms = Robolectric.buildActivity(GvDrmActivity.class, gate.intent).setup().get();
			GvDrmActivityTest.call(GvDrmActivityTest.termsPage(terms), "auth_accept");
			pressOk(terms);
			assertEquals(CircleSettings.AUTH_PENDING, CircleSettings.getAuthState(game));
		} finally {
			ReflectionHelpers.callStaticMethod(TermsServer.class, "register");
		}

		// the player leaves the terms with Back: the game closes
		terms = Robolectric.buildActivity(GvDrmActivity.class, gate.intent).setup().get();
		terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(terms.isFinishing());
		shadowOf(game).receiveResult(gate.intent, shadowOf(terms).getResultCode(), null);
		assertTrue(game.isFinishing());
	}

	/** The terms server's answer shows as a dialog; its OK closes the terms screen. */
	static void pressOk(GvDrmActivity terms) throws Exception {
		assertTrue(AppStart.until(() -> AppStart.dialogOver(terms) != null));
		AppStart.dialogOver(terms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(terms.isFinishing());
		assertEquals(44449, shadowOf(terms).getResultCode());
	}
}
