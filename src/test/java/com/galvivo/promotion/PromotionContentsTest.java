package com.galvivo.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.auth.AuthImpl;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.ui.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import platform.PostedPages;
import platform.Screens;

/** Custom contents, the exit pop-up with more games, the review pop-up and the store's own review. */
public class PromotionContentsTest extends PromotionTestBase {
	private final List<ResultAPI> apiResults = new ArrayList<>();
	private final List<Promotion.PromotionViewResultType> results = new ArrayList<>();
	private final Promotion.PromotionViewListener listener = (result, type) -> {
		apiResults.add(result);
		results.add(type);
	};

	private AlertDialog openedDialog() throws Exception {
		Screens.open();
		Screens.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void customContentsShowTheirPageUntilClosed() throws Exception {
		// a key that the server has no page for: the server's error, and the next call still opens
		Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "winter", listener);
		assertTrue(Screens.until(() -> results.size() == 1));
		assertEquals(Promotion.PromotionViewResultType.CLOSED, results.remove(0));
		assertEquals(ResultAPI.Code.PromotionServerResponseError, apiResults.remove(0).getCode());

		Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "event", listener);
		Activity host = Screens.open();
		assertEquals(List.of(Promotion.PromotionViewResultType.OPENED), results);
		JSONObject posted = new JSONObject(PostedPages.lastPostedTo(server.url() + "/promotion/page/custom_view/event"));
		assertEquals("event", posted.getJSONObject("promotion").getString("content_key"));
		assertEquals(200, posted.getJSONObject("promotion").getInt("pid"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.iv_promotion_view_full_close_button).performClick();
		assertEquals(Promotion.PromotionViewResultType.CLOSED, results.get(1));
		assertTrue(host.isFinishing());
	}

	@Test
	public void exitPopupAsksAndLogsTheChoice() throws Exception {
		Promotion.showExit(listener);
		AlertDialog exit = openedDialog();
		assertEquals(Promotion.PromotionViewResultType.OPENED, results.get(0));
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Screens.until(() -> apiResults.size() == 2));
		assertEquals("CANCEL", apiResults.get(1).getMessage());
		assertTrue(Screens.until(() -> server.received("promotion/api/moregames/click").size() == 1));
		assertEquals("cancel", server.received("promotion/api/moregames/click").get(0).getJSONObject("promotion").getString("type_button"));

		// more games: the server's page of the other games
		Promotion.showExit(listener);
		exit = openedDialog();
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(Screens.until(() -> apiResults.size() == 4));
		assertEquals("MORE", apiResults.get(3).getMessage());
		Intent page = shadowOf(com.galvivo.HiveActivity.INSTANCE.getRecentActivity()).getNextStartedActivity();
		assertEquals(server.url() + "/promotion/page/moregames", page.getData().toString());
	}

	@Test
	public void reviewAsksOnceAndOpensTheStore() throws Exception {
		Promotion.showReview(listener);
		AlertDialog review = openedDialog();
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.until(() -> apiResults.size() == 2));
		assertEquals("OK", apiResults.get(1).getMessage());
		Intent store = shadowOf(com.galvivo.HiveActivity.INSTANCE.getRecentActivity()).getNextStartedActivity();
		assertEquals("market://details?id=com.rentevo.monster.global", store.getData().toString());
		assertTrue(Screens.until(() -> server.received("promotion/api/review/click").size() == 1));

		// answered: not asked again
		Promotion.showReview(listener);
		assertTrue(Screens.until(() -> results.size() == 3));
		assertEquals(Promotion.PromotionViewResultType.CLOSED, results.get(2));
		assertEquals(ResultAPI.Code.Success, apiResults.get(2).getCode());
	}

	@Test
	public void nativeReviewIsTheStoresOwnWhereItIsInstalled() throws Exception {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(game.getPackageManager()).installPackage(services);
		t.g.b.e.a.e.a.launched.clear();
		Promotion.showNativeReview();
		assertTrue(Screens.until(() -> t.g.b.e.a.e.a.launched.size() == 1));
	}

	@Test
	public void promotionBeforeSetUpIsRefused() {
		AuthImpl.INSTANCE.setInitialize(false);
		AuthV4Impl.INSTANCE.setSetup(false);
		Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "event", listener);
		assertEquals(ResultAPI.Code.PromotionNotInitialized, apiResults.get(0).getCode());
		assertEquals(Promotion.PromotionViewResultType.CLOSED, results.get(0));
	}
}
