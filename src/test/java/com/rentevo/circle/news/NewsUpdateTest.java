package com.rentevo.circle.news;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;
import com.rentevo.server.BannerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static com.rentevo.circle.NewsBannerTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsUpdateTest {

	@Test
	public void anUpdateNoticeFromTheServerOpensTheInterstitialWhoseUpdateClosesTheGame() throws Exception {
		BannerServer.latestVersion = "2.0";
		try {
			GameActivity game = AppStart.start();
			ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
			assertTrue(AppStart.until(() -> (started[0] = shadowOf(game).getNextStartedActivityForResult()) != null && started[0].requestCode == 22229));
			ShadowActivity.IntentForResult notice = started[0];
			GvInterstitialActivity screen = Robolectric.buildActivity(GvInterstitialActivity.class, notice.intent).setup().get();
			List<TextView> texts = find(screen.view, TextView.class, new ArrayList<>());
			assertEquals("Monster Warlord 2.0", texts.get(0).getText().toString());
			assertEquals("A new version is out: update to keep playing.", texts.get(1).getText().toString());

			find(screen.view, Button.class, new ArrayList<>()).get(0).performClick();
			Intent store = shadowOf(screen).getNextStartedActivity();
			assertEquals("market://details?id=YOUR_NEWS_APP_KEY", store.getDataString());
			assertEquals(11119, shadowOf(screen).getResultCode());
			shadowOf(game).receiveResult(notice.intent, 11119, null);
			assertTrue(game.isFinishing());
		} finally {
			BannerServer.latestVersion = "1.0";
		}
	}
}
