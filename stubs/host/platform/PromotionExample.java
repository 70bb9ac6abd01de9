// The library's example, promotion and user engagement (issue 9): the game's calls of the Promotion jobs, each
// printed with the screen it opens. The host's part: the system starts the screens the library asks for, the player
// presses their buttons. The library is set up with player 1001 signed in (the push example told its lifecycle so),
// which started the promotion (HiveSdkLifecycle).
package platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import com.galvivo.Promotion;
import com.galvivo.ui.R;
import com.galvivo.ui.promotion.news.NewsV2Activity;
import com.prilerex.androidyoutubeplayer.player.views.YouTubePlayerView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

class PromotionExample {

	private static final List<Object> answers = new ArrayList<>();

	private static void print(String job, Object answer) {
		System.out.println("[library] promotion, " + job + ": " + answer);
	}

	/** A listener that keeps and prints each answer of [job]. */
	private static Promotion.PromotionViewListener view(String job) {
		return (result, type) -> {
			answers.add(type);
			print(job, type + " " + result);
		};
	}

	/** Waits for [count] answers more than were. */
	private static void answers(int count) throws Exception {
		int expected = answers.size() + count;
		Screens.until(() -> answers.size() >= expected);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The pop-up shown, once it shows. */
	private static AlertDialog alert() throws Exception {
		Screens.until(() -> dialog() instanceof AlertDialog && dialog().isShowing());
		return (AlertDialog) dialog();
	}

	static void run(PlatformServer server) throws Exception {
		Screens.until(() -> NewsV2Activity.Companion.getNavigation() != null && NewsV2Activity.Companion.getDownloadBannerList().size() == 2);
		print("set-up: news menus", NewsV2Activity.Companion.getNavigation().getMenuList() + ", banners downloaded "
				+ NewsV2Activity.Companion.getDownloadBannerList().keySet() + ", offerwall " + Promotion.getOfferwallState());

		Promotion.showPromotion(Promotion.PromotionViewType.NEWS, true, view("news"));
		Activity news = Screens.open();
		print("news screen", Screens.show(news));
		news.finish();
		answers(1);

		Promotion.showPromotion(Promotion.PromotionViewType.BANNER, false, view("image banner"));
		Screens.open();
		answers(1);
		Screens.until(() -> server.received("promotion/news/log/open").size() > 0);
		print("image banner shown, open logged", server.received("promotion/news/log/open").size());
		dialog().onBackPressed();
		answers(1);

		Promotion.getBadgeInfo((result, list) -> {
			answers.add(list);
			print("badges", list);
		});
		answers(1);
		Promotion.getBannerInfo(Promotion.PromotionCampaignType.EVENT, Promotion.PromotionBannerType.GREAT, (result, list) -> {
			answers.add(list);
			print("event banners", list);
		});
		answers(1);

		Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "event", view("custom contents"));
		Activity host = Screens.open();
		answers(1);
		print("custom page posted", PostedPages.posted.get(PostedPages.posted.size() - 1)[0]);
		// the page plays its video in the web player, to its end
		WebView page = dialog().findViewById(R.id.promotion_view_full_webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hivepromotion://videoplay/youtube?pid=5&video_id=vid5&autoplay=1");
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		shadowOf(host).getNextStartedActivity();
		Activity video = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
				.asSubclass(Activity.class), request.intent).setup().get();
		YouTubePlayerView player = video.findViewById(R.id.youtube_player_view);
		Screens.until(() -> player.getYouTubePlayer().videoId != null);
		player.getYouTubePlayer().playToEnd();
		Screens.until(video::isFinishing);
		shadowOf(host).receiveResult(request.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
		answers(1);
		dialog().findViewById(R.id.iv_promotion_view_full_close_button).performClick();
		answers(1);

		Promotion.showExit(view("exit"));
		Screens.open();
		answers(1);
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		answers(1);

		Promotion.showReview(view("review"));
		Screens.open();
		answers(1);
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		answers(1);
		Promotion.showNativeReview();
		Screens.open();
		print("native review (no Play services on the device: the server's pop-up)", alert().getClass().getSimpleName());
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		Promotion.setAdditionalInfo("{\"point\":100}");
		Promotion.showOfferwall(view("offerwall"));
		Screens.open();
		answers(1);
		print("offerwall page posted", PostedPages.posted.get(PostedPages.posted.size() - 1)[1]);
		page = dialog().findViewById(R.id.promotion_view_full_webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hivepromotion://close");
		answers(1);
		Promotion.setAdditionalInfo("");

		Promotion.showUAShare("Join me", server.url() + "/invite", result -> {
			answers.add(result);
			print("share", result);
		});
		Screens.open();
		dialog().findViewById(R.id.promotion_ua_share_btn_close_image).performClick();
		answers(1);
		Promotion.getAppInvitationData((result, data) -> {
			answers.add(data);
			print("invitation data", data);
		});
		answers(1);

		List<String> engagements = new ArrayList<>();
		Promotion.setEngagementListener((result, type, state, param) -> {
			engagements.add(type + " " + state);
			print("engagement", type + " " + state + " " + result.getCode() + (param == null ? "" : " " + param));
		});
		print("engagement ready", Promotion.setEngagementReady(true));
		Promotion.consumeCoupon("WELCOME2024", (result, code, message) -> {
			answers.add(code);
			print("coupon WELCOME2024", code + " " + message);
		});
		answers(1);
		print("link of a second coupon", Promotion.processURI("interwork://hive/promotioncoupon?couponid=WELCOME2024"));
		print("link of the game", Promotion.processURI("com.rentevo.monster.global://game/reward?item=gold"));
		Screens.until(() -> engagements.contains("EVENT END") && engagements.contains("COUPON END"));
		Promotion.setEngagementReady(false);
		Screens.closeAll();
	}
}
