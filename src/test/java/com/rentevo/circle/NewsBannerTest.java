package com.rentevo.circle;

import GLRenderer.EngineStandIn;
import GLRenderer.GLRenderer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.rentevo.circle.banner.ViewManager;
import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;
import com.rentevo.server.GameServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsBannerTest {

	/** The views of a kind below a view. */
	public static <T extends View> List<T> find(View view, Class<T> kind, List<T> found) {
		if (kind.isInstance(view)) {
			found.add(kind.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), kind, found);
		}
		return found;
	}

	@Test
	public void theServersNewsShowTheBannersTheGameAsksForAndAClickReachesTheGame() throws Exception {
		// a process starts with no banner views: those of an earlier start stay in this sandbox
		ViewManager.getInstance().release();
		GameActivity game = AppStart.start();
		final CircleGameListener gameListener = CircleManager.getInstance().listener;
		final List<String> clicks = new ArrayList<>();
		CircleManager.getInstance().listener = new CircleGameListener() {
			public void onCircleGameStart() {
				gameListener.onCircleGameStart();
			}

			public void onCircleGameResume() {
				gameListener.onCircleGameResume();
			}

			public void onCircleNewsClickEvent(String id) {
				clicks.add(id);
				gameListener.onCircleNewsClickEvent(id);
			}
		};

		// the top strips (PART_1), asked for at once: they show when the news data has come
		GLRenderer.GvSetVisibleNewsTop(1);
		View top = ViewManager.getInstance().findView(103);
		assertTrue(AppStart.until(() -> top.getVisibility() == View.VISIBLE));
		List<ImageButton> strips = find(top, ImageButton.class, new ArrayList<>());
		strips.removeIf(b -> b.getId() != 103);
		assertEquals(2, strips.size());
		for (ImageButton strip : strips) {
			assertNotNull(strip.getDrawable());
			strip.performClick();
		}
		ShadowLooper.idleMainLooper();
		// one strip opens its page, the other closes and tells the game
		String server = GameServers.address() + "/banner.example/";
		assertEquals(java.util.Arrays.asList(server + "close-pass"), clicks);
		Intent page = shadowOf(game.getApplication()).getNextStartedActivity();
		assertTrue(page.getDataString(), page.getDataString().startsWith(server + "log?APP_ID=") && page.getDataString().endsWith("&BANNER_ID=1031"));
		GLRenderer.GvSetVisibleNewsTop(0);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, top.getVisibility());

		// the first full banner (FULL_1), a web page
		GLRenderer.GvSetVisibleNewsFirst(1);
		ShadowLooper.idleMainLooper();
		assertTrue(GLRenderer.GvGetVisibleNewsFirst());
		WebView web = find(ViewManager.getInstance().findView(101), WebView.class, new ArrayList<>()).get(0);
		assertEquals(server + "page/1011.html", shadowOf(web).getLastLoadedUrl());
		// Back closes the open banner and does not reach the game
		EngineStandIn.calls.clear();
		game.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(GLRenderer.GvGetVisibleNewsFirst());
		assertFalse(EngineStandIn.calls.toString(), EngineStandIn.calls.toString().contains("onNdkBackPressed"));

		// the second (FULL_2), two images
		GLRenderer.GvSetVisibleNewsSecond(1);
		ShadowLooper.idleMainLooper();
		View second = ViewManager.getInstance().findView(102);
		assertEquals(View.VISIBLE, second.getVisibility());
		List<ImageButton> images = find(second, ImageButton.class, new ArrayList<>());
		images.removeIf(b -> b.getId() != 102);
		assertEquals(2, images.size());
		assertNotNull(images.get(0).getDrawable());
	}
}
