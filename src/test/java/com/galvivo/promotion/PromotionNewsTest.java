package com.galvivo.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.galvivo.Promotion;
import com.galvivo.ui.R;
import com.galvivo.ResultAPI;
import com.galvivo.base.Property;
import com.galvivo.ui.promotion.news.NewsV2Activity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import platform.PostedPages;
import platform.Screens;

/** Promotion set-up and news: the news screen, the image banners, the badges and the campaigns' banners. */
public class PromotionNewsTest extends PromotionTestBase {
	private final List<Promotion.PromotionViewResultType> results = new ArrayList<>();
	private final List<ResultAPI> apiResults = new ArrayList<>();

	private void show(Promotion.PromotionViewType type, boolean forced) {
		Promotion.showPromotion(type, forced, (result, resultType) -> {
			apiResults.add(result);
			results.add(resultType);
		});
	}

	@Test
	public void newsScreenShowsTheMenusAndTheirBanners() throws Exception {
		show(Promotion.PromotionViewType.NEWS, true);
		Activity news = Screens.open();
		assertTrue(news instanceof NewsV2Activity);
		assertEquals(List.of(Promotion.PromotionViewResultType.OPENED), results);

		ViewGroup menus = news.findViewById(R.id.promotion_news_menu_layout);
		assertEquals(3, menus.getChildCount());
		RecyclerView banners = news.findViewById(R.id.promotion_news_banner_recyclerview);
		// the two banners, and the footer, hidden while every banner is downloaded
		assertEquals(3, banners.getChildCount());
		assertEquals(View.INVISIBLE, banners.getChildAt(2).getVisibility());

		// a banner: its click is logged and its page opens over the menu
		banners.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(Screens.until(() -> server.received("promotion/news/log/click").size() == 1));
		assertEquals(201, server.received("promotion/news/log/click").get(0).getJSONObject("promotion").getInt("pid"));
		assertTrue(shadowOf((android.webkit.WebView) news.findViewById(R.id.promotion_news_webview)).getLastLoadedUrl()
				.startsWith(server.url() + "/promotion/page/event201"));

		// a menu with a page: the page is posted the player and the game
		menus.getChildAt(1).performClick();
		JSONObject posted = new JSONObject(PostedPages.lastPostedTo(server.url() + "/promotion/page/news/notice"));
		assertEquals("1001", posted.getJSONObject("user").getString("vid"));
		assertEquals("news", posted.getJSONObject("promotion").getString("type_webview"));

		// banners not downloaded show the footer; its refresh downloads them and they show again
		NewsV2Activity.Companion.getDownloadBannerList().clear();
		banners.getAdapter().notifyDataSetChanged();
		assertTrue(Screens.until(() -> banners.getChildAt(2).getVisibility() == View.VISIBLE));
		banners.getChildAt(2).findViewById(R.id.refreshButton).performClick();
		assertTrue(Screens.until(() -> NewsV2Activity.Companion.getDownloadBannerList().size() == 2 && banners.getChildAt(2).getVisibility() == View.INVISIBLE));

		news.findViewById(R.id.promotion_news_close_btn).performClick();
		Screens.until(news::isDestroyed);
		assertEquals(Promotion.PromotionViewResultType.CLOSED, results.get(1));
	}

	@Test
	public void imageBannerLogsItsOpeningAndItsTouch() throws Exception {
		show(Promotion.PromotionViewType.BANNER, false);
		Activity host = Screens.open();
		assertTrue(Screens.until(() -> server.received("promotion/news/log/open").size() == 1));
		assertEquals(101, server.received("promotion/news/log/open").get(0).getJSONObject("promotion").getInt("pid"));
		assertEquals(Promotion.PromotionViewResultType.OPENED, results.get(0));

		Dialog dialog = ShadowDialog.getLatestDialog();
		View image = dialog.findViewById(R.id.promotion_view_custom_imageview);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// the link of the banner, with the click's id and tail: the browser, and the banner closes
		assertTrue(Screens.until(() -> results.size() == 2));
		assertEquals(Promotion.PromotionViewResultType.CLOSED, results.get(1));
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.url() + "/promotion/page/event101", browser.getData().toString());
		assertTrue(host.isFinishing());
	}

	@Test
	public void badgesShowUntilTheirContentsAreOpened() throws Exception {
		// contents not opened yet on this device
		Property.Companion.getINSTANCE().removeValue("promotion_badge_news");
		Property.Companion.getINSTANCE().removeValue("promotion_badge_notice");
		Property.Companion.getINSTANCE().removeValue("promotion_badge_customview.event");
		List<String> badges = new ArrayList<>();
		Promotion.getBadgeInfo((result, list) -> list.forEach(badge -> badges.add(badge.getTarget() + ":" + badge.getContentsKey())));
		assertTrue(Screens.until(() -> badges.size() == 3));
		assertTrue(badges.containsAll(List.of("NEWS:null", "NOTICE:null", "CUSTOMVIEW:event")));

		show(Promotion.PromotionViewType.NEWS, true);
		Screens.open().finish();
		badges.clear();
		Promotion.getBadgeInfo((result, list) -> list.forEach(badge -> badges.add(badge.getTarget() + ":" + badge.getContentsKey())));
		assertTrue(Screens.until(() -> badges.size() == 2));
		assertTrue(badges.containsAll(List.of("NOTICE:null", "CUSTOMVIEW:event")));

		List<Promotion.PromotionBanner> banners = new ArrayList<>();
		Promotion.getBannerInfo(Promotion.PromotionCampaignType.EVENT, Promotion.PromotionBannerType.GREAT, (result, list) -> banners.addAll(list));
		assertTrue(Screens.until(() -> banners.size() == 1));
		assertEquals(401, banners.get(0).getJson().getInt("pid"));
	}

	@Test
	public void newsWithoutMenusAndBannersWithoutServerFail() throws Exception {
		NewsV2Activity.Companion.setNavigation(null);
		show(Promotion.PromotionViewType.NOTICE, false);
		assertEquals(ResultAPI.Code.PromotionInvalidResponseData, apiResults.get(0).getCode());

		server.stop();
		show(Promotion.PromotionViewType.BANNER, false);
		assertTrue(Screens.until(() -> apiResults.size() == 2));
		assertEquals(ResultAPI.Code.PromotionNetworkError, apiResults.get(1).getCode());
		assertEquals(Promotion.PromotionViewResultType.CLOSED, results.get(1));
	}
}
