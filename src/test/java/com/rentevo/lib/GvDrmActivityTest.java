package com.rentevo.lib;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.banner.ViewManager;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;
import com.rentevo.server.TermsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GvDrmActivityTest {

	@Test
	public void inKoreaTheGameGoesOnOnlyOnceTheTermsAreAccepted() throws Exception {
		GameActivity game = startInKorea();

		// the game waits behind the terms screen
		ShadowActivity.IntentForResult gate = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(GvDrmActivity.class.getName(), gate.intent.getComponent().getClassName());
		assertEquals(44448, gate.requestCode);
		assertFalse(CircleManager.getInstance().started);

		// the terms page comes from the terms server; the player taps its Accept button
		GvDrmActivity terms = Robolectric.buildActivity(GvDrmActivity.class, gate.intent).setup().get();
		WebView page = termsPage(terms);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("rentevo.server") + "/live.publisher.example/all_terms.php?"));
		assertTrue(fetch(url).contains("window.authapp.auth_accept()"));
		call(page, "auth_accept");

		assertTrue(AppStart.until(() -> terms.isFinishing()));
		assertEquals(CircleSettings.AUTH_CONFIRMED, CircleSettings.getAuthState(game));
		assertTrue(TermsServer.consents.containsKey(CircleUtils.getUuid(game)));
		shadowOf(game).receiveResult(gate.intent, shadowOf(terms).getResultCode(), null);
		assertFalse(game.isFinishing());
		assertTrue(CircleManager.getInstance().started);
	}

	/** The region as a Korean phone gives it: the SIM's country code and a Korean network. */
	static GameActivity startInKorea() throws Exception {
		// a process starts with no Circle views and no expansion file to fetch: those of an earlier start
		// stay in this sandbox
		ViewManager.getInstance().release();
		ReflectionHelpers.setStaticField(CircleSettings.class, "downloadUrl", null);
		RuntimeEnvironment.setQualifiers("mcc450");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
		return AppStart.start();
	}

	static WebView termsPage(GvDrmActivity terms) {
		return find(terms.getWindow().getDecorView(), WebView.class);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The WebView's part: the page as the server serves it. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return all.next();
		}
	}

	/** The WebView's part: page script calls window.authapp.name(). */
	static void call(WebView page, String name) throws Exception {
		Object bridge = shadowOf(page).getJavascriptInterface("authapp");
		Method method = bridge.getClass().getMethod(name);
		method.setAccessible(true);
		method.invoke(bridge);
	}
}
