package com.galvivo.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.galvivo.HiveActivity;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.ui.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import platform.PostedPages;
import platform.PromotionRoutes;
import platform.Screens;

/** The offerwall and its links, the invitation's share pop-up, and the invitations' data. */
public class PromotionOfferwallShareTest extends PromotionTestBase {
	private final List<Promotion.PromotionViewResultType> results = new ArrayList<>();

	@Test
	public void offerwallShowsItsPageWithThePointsAndFollowsItsLinks() throws Exception {
		assertEquals(Promotion.OfferwallState.ENABLED, Promotion.getOfferwallState());
		Promotion.setAdditionalInfo("{\"point\":100}");
		Promotion.showOfferwall((result, type) -> results.add(type));
		Activity host = Screens.open();
		assertEquals(List.of(Promotion.PromotionViewResultType.OPENED), results);
		JSONObject posted = new JSONObject(PostedPages.lastPostedTo(server.url() + "/promotion/page/offerwall"));
		assertEquals("{\"point\":100}", posted.getJSONObject("game").getString("additionalinfo"));

		// the page's links: another page in the browser, then close
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.promotion_view_full_webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hivepromotion://gobrowser?url=" + server.url() + "/offer");
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(server.url() + "/offer", browser.getData().toString());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hivepromotion://close");
		assertEquals(Promotion.PromotionViewResultType.CLOSED, results.get(1));
		assertTrue(host.isFinishing());
		Promotion.setAdditionalInfo("");
	}

	@Test
	public void sharePopupCopiesTheLinkAndAnswersWhenClosed() throws Exception {
		List<ResultAPI> shared = new ArrayList<>();
		Promotion.showUAShare("Join me", server.url() + "/invite", shared::add);
		Activity host = Screens.open();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		ViewGroup row = share.findViewById(R.id.promotion_ua_share_bottom_body_row1);
		// the buttons that are always there: SMS, then the link to copy
		assertEquals(2, row.getChildCount());
		View copy = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		((View.OnClickListener) share).onClick(copy);
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Join me\n" + server.url() + "/invite?st=14", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		share.findViewById(R.id.promotion_ua_share_btn_close_image).performClick();
		assertTrue(Screens.until(() -> shared.size() == 1));
		assertTrue(shared.get(0).isSuccess());
		assertTrue(host.isFinishing());
	}

	@Test
	public void invitationDataCountsTheInvitedPlayers() throws Exception {
		PromotionRoutes.of(server).addInvited("1002", "1001");
		List<Object> data = new ArrayList<>();
		Promotion.getAppInvitationData((result, invitation) -> data.add(invitation));
		Promotion.getAppInvitationSenderInfo((result, sender) -> data.add(sender));
		assertTrue(Screens.until(() -> data.size() == 2));
		Promotion.AppInvitationData invitation = (Promotion.AppInvitationData) (data.get(0) instanceof Promotion.AppInvitationData ? data.get(0) : data.get(1));
		Promotion.AppInvitationSenderInfo sender = (Promotion.AppInvitationSenderInfo) (data.get(0) instanceof Promotion.AppInvitationSenderInfo ? data.get(0) : data.get(1));
		assertEquals(1, invitation.getContents().getInt("invite_count"));
		assertEquals("com.rentevo.monster.global://invite?sender=1001", invitation.getContents().getString("invite_link"));
		assertNull(sender.getSenderVid());

		server.stop();
		List<ResultAPI> failed = new ArrayList<>();
		Promotion.getAppInvitationData((result, invitation2) -> failed.add(result));
		assertTrue(Screens.until(() -> failed.size() == 1));
		assertEquals(ResultAPI.Code.PromotionNetworkError, failed.get(0).getCode());
	}
}
