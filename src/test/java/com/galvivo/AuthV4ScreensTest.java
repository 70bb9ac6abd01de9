package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.galvivo.auth.AdultConfirmDialog;
import com.galvivo.auth.TermsDialog;
import com.prilerex.hiveprotocol.UrlManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import platform.AuthHost;
import platform.PostedPages;

/** The account's screens: each opens its page from UrlManager, and its close button or the page ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public class AuthV4ScreensTest {

	private AuthHost host;

	@Before
	public void setUp() throws Exception {
		host = new AuthHost();
		host.setUpAuthV4();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	private void close() {
		ShadowDialog.getLatestDialog().findViewById(com.galvivo.ui.R.id.hive_authv4_close_button).performClick();
	}

	@Test
	public void profileOfThePlayerOpensWithItsSession() throws Exception {
		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		ResultAPI[] shown = new ResultAPI[1];
		AuthV4.INSTANCE.showProfile(guest.player.getPlayerId(), result -> shown[0] = result);
		assertTrue(host.until(() -> host.pageUrl() != null));
		assertEquals(UrlManager.ProfileWeb.INSTANCE.getView() + "/" + guest.player.getPlayerId(), host.pageUrl());
		String posted = host.postedData();
		assertTrue(posted, posted.contains("hive-session-" + guest.player.getPlayerId()));

		close();
		assertTrue(host.until(() -> shown[0] != null));
		assertTrue(shown[0].isSuccess());
		assertTrue(host.screen().isFinishing());
	}

	@Test
	public void inquiryPagesOpenAndCloseWithTheirButton() throws Exception {
		ResultAPI[] inquiry = new ResultAPI[1];
		AuthV4.INSTANCE.showInquiry(result -> inquiry[0] = result);
		assertTrue(host.until(() -> host.pageUrl() != null));
		assertEquals(UrlManager.WithHive.INSTANCE.getInquiry(), host.pageUrl());
		close();
		assertTrue(host.until(() -> inquiry[0] != null));
		assertTrue(inquiry[0].isSuccess());

		host.signIn(AuthV4.ProviderType.GUEST);
		ResultAPI[] mine = new ResultAPI[1];
		AuthV4.INSTANCE.showMyInquiry(result -> mine[0] = result);
		assertTrue(host.until(() -> UrlManager.WithHive.INSTANCE.getMyInquiry().equals(host.pageUrl())));
		close();
		assertTrue(host.until(() -> mine[0] != null));

		ResultAPI[] chatbot = new ResultAPI[1];
		AuthV4.INSTANCE.showChatbotInquiry("{\"topic\":\"payment\"}", result -> chatbot[0] = result);
		assertTrue(host.until(() -> UrlManager.WithHive.INSTANCE.getChatbot().equals(host.pageUrl())));
		String posted = host.postedData();
		assertTrue(posted, posted.contains("payment"));
		close();
		assertTrue(host.until(() -> chatbot[0] != null));
	}

	@Test
	public void myInquiryNeedsASignedInPlayer() throws Exception {
		ResultAPI[] mine = new ResultAPI[1];
		AuthV4.INSTANCE.showMyInquiry(result -> mine[0] = result);
		assertTrue(host.until(() -> mine[0] != null));
		assertEquals(ResultAPI.Code.AuthV4NeedSignIn, mine[0].getCode());
	}

	@Test
	public void termsShowTheAgreementsReviewPage() throws Exception {
		ResultAPI[] terms = new ResultAPI[1];
		AuthV4.INSTANCE.showTerms(result -> terms[0] = result);
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof TermsDialog));
		TermsDialog dialog = (TermsDialog) ShadowDialog.getLatestDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(dialog.getWebView()).getLastLoadedUrl().startsWith(host.server.url() + "/terms/review"));
		dialog.getCloseButton().performClick();
		assertTrue(host.until(() -> terms[0] != null));
		assertTrue(terms[0].isSuccess());
		// The screen's end (its activity's destroy) lets the next request show the terms again.
		assertTrue(host.until(() -> !com.galvivo.authv4.AuthV4Impl.INSTANCE.isInProgressTerms()));
	}

	@Test
	public void adultConfirmAsksTheServerOnceThePageEnds() throws Exception {
		host.signIn(AuthV4.ProviderType.GUEST);
		ResultAPI[] adult = new ResultAPI[1];
		AuthV4.INSTANCE.showAdultConfirm(result -> adult[0] = result);
		assertTrue(host.until(() -> UrlManager.AdultConfirm.INSTANCE.getView().equals(host.pageUrl())));
		host.pageOpens("hive://adultconfirm?done=1");
		assertTrue(host.until(() -> adult[0] != null));
		assertTrue(adult[0].toString(), adult[0].isSuccess());

		host.routes.adult = false;
		ResultAPI[] minor = new ResultAPI[1];
		AuthV4.INSTANCE.showAdultConfirm(result -> minor[0] = result);
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog().isShowing() && host.pageUrl() != null));
		host.pageOpens("hive://adultconfirm?done=1");
		assertTrue(host.until(() -> minor[0] != null));
		assertEquals(ResultAPI.Code.AuthV4ServerResponseError, minor[0].getCode());
	}
}
