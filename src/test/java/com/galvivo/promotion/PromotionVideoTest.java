package com.galvivo.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import com.galvivo.Promotion;
import com.galvivo.ui.R;
import com.prilerex.androidyoutubeplayer.player.views.YouTubePlayerView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import platform.Screens;

/** The videos that a promotion page plays: in the web player, and in the YouTube player. */
public class PromotionVideoTest extends PromotionTestBase {
	private final List<Promotion.PromotionViewResultType> results = new ArrayList<>();
	private Activity host;

	/** A custom page open, which asks for the video of [link]; the video's activity, created. */
	private Activity play(String link) throws Exception {
		Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "event", (result, type) -> results.add(type));
		host = Screens.open();
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.promotion_view_full_webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(PromotionImpl.INSTANCE.getYOUTUBE_VIDEO_PLAY_REQUEST(), request.requestCode);
		ActivityController<? extends Activity> video = Robolectric.buildActivity(
				Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent).setup();
		return video.get();
	}

	/** The video's result back to the page's activity. */
	private void finish(Activity video) throws Exception {
		Screens.until(video::isFinishing);
		shadowOf(host).receiveResult(video.getIntent(), shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
	}

	@Test
	public void webVideoPlaysToItsEndAndIsLogged() throws Exception {
		Activity video = play("hivepromotion://videoplay/youtube?pid=5&video_id=vid5&autoplay=1");
		assertTrue(video instanceof PromotionWebVideoActivity);
		assertEquals(Promotion.PromotionViewResultType.START_PLAYBACK, results.get(1));
		YouTubePlayerView player = video.findViewById(R.id.youtube_player_view);
		assertTrue(Screens.until(() -> "vid5".equals(player.getYouTubePlayer().videoId)));

		player.getYouTubePlayer().playToEnd();
		finish(video);
		assertEquals(PromotionVideoActivity.Companion.getVIDEO_PLAY_FINISHED(), shadowOf(video).getResultIntent().getIntExtra("result", -1));
		assertEquals(Promotion.PromotionViewResultType.FINISH_PLAYBACK, results.get(2));
		assertTrue(Screens.until(() -> server.received("promotion/video/end").size() == 1));
		assertEquals(5, server.received("promotion/video/end").get(0).getJSONObject("promotion").getInt("pid"));
	}

	@Test
	public void youtubeVideoPlaysToItsEnd() throws Exception {
		Activity video = play("hivepromotion://videoplay?pid=6&time_to_show_close_btn=1&time_to_remain_close_btn=5"
				+ "&url=https%3A%2F%2Fyoutu.be%2Fvid6");
		assertTrue(video instanceof PromotionVideoActivity);
		assertTrue(Screens.until(() -> com.google.android.youtube.player.YouTubePlayerView.current != null
				&& com.google.android.youtube.player.YouTubePlayerView.current.playing));
		assertEquals("vid6", com.google.android.youtube.player.YouTubePlayerView.current.videoId);
		com.google.android.youtube.player.YouTubePlayerView.current.playToEnd();
		finish(video);
		assertEquals(Promotion.PromotionViewResultType.FINISH_PLAYBACK, results.get(2));
		assertTrue(Screens.until(() -> server.received("promotion/video/end").size() == 1));
	}

	@Test
	public void videoThatIsNoYoutubeVideoCannotPlay() throws Exception {
		Activity video = play("hivepromotion://videoplay?pid=7&time_to_show_close_btn=1&time_to_remain_close_btn=5"
				+ "&url=" + server.url() + "/video7");
		finish(video);
		assertEquals(PromotionVideoActivity.Companion.getUNABLE_TO_PLAY(), shadowOf(video).getResultIntent().getIntExtra("result", -1));
		assertEquals("invalid_parameter", shadowOf(video).getResultIntent().getStringExtra("errorMessage"));
		assertTrue(Screens.until(() -> server.received("promotion/video/close").size() == 1));
		JSONObject logged = server.received("promotion/video/close").get(0).getJSONObject("promotion");
		assertEquals("forced", logged.getString("mq_type_video_close"));
		assertEquals("invalid_parameter", logged.getString("mq_message"));
	}
}
