package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.authv4.provider.AuthV4ProviderGoogle;
import com.galvivo.iapv4.IAPV4Test;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import platform.AuthHost;
import platform.IapRoutes;
import platform.PostedPages;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public class AuthV4Test {

	private AuthHost host;

	@Before
	public void setUp() throws Exception {
		host = new AuthHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void setupThenGuestSignInSignOutAndAutoSignIn() throws Exception {
		ResultAPI setup = host.setUpAuthV4();
		assertTrue(String.valueOf(setup), setup.isSuccess());
		assertTrue(AuthV4.INSTANCE.getProviderList().contains(AuthV4.ProviderType.TWITTER));

		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		assertTrue(guest.result.toString(), guest.result.isSuccess());
		assertEquals(guest.player.getPlayerId(), AuthV4.INSTANCE.getPlayerInfo().getPlayerId());
		assertTrue(AuthV4.INSTANCE.isAutoSignIn());
		// the device's id came from the set-up, and the sign-in carries it
		assertTrue(host.server.received("authv4/signin").get(0).getString("did").startsWith("did-"));

		ResultAPI[] signOut = new ResultAPI[1];
		AuthV4.INSTANCE.signOut(result -> signOut[0] = result);
		assertTrue(host.until(() -> signOut[0] != null));
		assertNull(AuthV4.INSTANCE.getPlayerInfo());
		assertFalse(AuthV4.INSTANCE.isAutoSignIn());

		AuthHost.SignIn again = host.signIn(AuthV4.ProviderType.GUEST);
		assertEquals("the device keeps its guest player", guest.player.getPlayerId(), again.player.getPlayerId());
		AuthV4Impl.INSTANCE.memoryReset();
		AuthHost.SignIn auto = host.signIn(AuthV4.ProviderType.AUTO);
		assertTrue(auto.result.toString(), auto.result.isSuccess());
		assertEquals(guest.player.getPlayerId(), auto.player.getPlayerId());
	}

	@Test
	public void refundedPlayerPaysBackBeforeTheAutomaticSignInEnds() throws Exception {
		host.setUpAuthV4();
		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		IapRoutes.reset();
		IapRoutes.refund(String.valueOf(guest.player.getPlayerId()), 2, "gem_100");
		BillingClient.reset();
		BillingClient.addProduct("gem_100", BillingClient.SkuType.INAPP, 1_200_000, "USD", "100 gems");
		BillingClient.setPurchase("gem_100", Purchase.PurchaseState.PURCHASED);
		AuthV4Impl.INSTANCE.memoryReset();
		AuthHost.SignIn auto = new AuthHost.SignIn();
		AuthV4.INSTANCE.signIn(AuthV4.ProviderType.AUTO, (result, player) -> auto.result = result);
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
		AlertDialog repayment = (AlertDialog) ShadowDialog.getLatestDialog();
		IAPV4Test.find(repayment.getWindow().getDecorView(), "100 gems").performClick();
		assertTrue(host.until(() -> IAPV4Test.find(repayment.getWindow().getDecorView(), "Complete") != null));
		assertTrue(IapRoutes.REFUNDS.get(String.valueOf(guest.player.getPlayerId())).isEmpty());
		repayment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> auto.result != null));
		assertTrue(auto.result.toString(), auto.result.isSuccess());
	}

	@Test
	public void signInBeforeSetupOrTwiceIsRefused() throws Exception {
		AuthHost.SignIn early = host.signIn(AuthV4.ProviderType.GUEST);
		assertEquals(ResultAPI.Companion.getNEED_INITIALIZE(), early.result.getErrorCode());

		host.setUpAuthV4();
		ResultAPI[] first = new ResultAPI[1];
		AuthV4.INSTANCE.signIn(AuthV4.ProviderType.GUEST, (result, player) -> first[0] = result);
		AuthHost.SignIn second = host.signIn(AuthV4.ProviderType.GUEST);
		assertEquals(ResultAPI.Code.AuthV4InProgressSignIn, second.result.getCode());
		assertTrue(host.until(() -> first[0] != null));
		assertTrue(first[0].isSuccess());
	}

	@Test
	public void providerSignInKeepsTheProvidersAccount() throws Exception {
		host.setUpAuthV4();
		AuthHost.SignIn twitter = host.signIn(AuthV4.ProviderType.TWITTER);
		assertTrue(twitter.result.toString(), twitter.result.isSuccess());
		assertTrue(twitter.player.getProviderInfoData().containsKey(AuthV4.ProviderType.TWITTER));
		assertEquals("twitter-user", host.routes.players.get(twitter.player.getPlayerId()).name);
	}

	@Test
	public void lineSignInIsAnsweredThroughTheGamesActivity() throws Exception {
		host.setUpAuthV4();
		AuthHost.SignIn line = host.signIn(AuthV4.ProviderType.LINE);
		assertTrue(line.result.toString(), line.result.isSuccess());
		assertEquals("line-user", host.routes.players.get(line.player.getPlayerId()).providers().get("line"));
	}

	@Test
	public void weChatSignInIsAnsweredThroughWXEntryActivity() throws Exception {
		host.setUpAuthV4();
		AuthHost.SignIn weChat = host.signIn(AuthV4.ProviderType.WECHAT);
		assertTrue(weChat.result.toString(), weChat.result.isSuccess());
		assertEquals("wechat-user", host.routes.players.get(weChat.player.getPlayerId()).providers().get("wechat"));
	}

	@Test
	public void googleSignsInOnceTheGameRegistersItsProvider() throws Exception {
		installPlayServices();
		host.setUpAuthV4();
		assertEquals(ResultAPI.Code.AuthV4InvalidProviderType, host.signIn(AuthV4.ProviderType.GOOGLE).result.getCode());
		AuthV4ProviderAdapter.Companion.setExtAuthV4Provider(AuthV4.ProviderType.GOOGLE, AuthV4ProviderGoogle.INSTANCE);
		try {
			AuthHost.SignIn google = host.signIn(AuthV4.ProviderType.GOOGLE);
			assertTrue(google.result.toString(), google.result.isSuccess());
			assertEquals(GoogleSignIn.ACCOUNT_ID, host.routes.players.get(google.player.getPlayerId()).providers().get("google"));

			// The player changes the device's Google account while the game is away: checkProvider's listener hears it as it comes back.
			AuthV4.ProviderInfo[] checked = new AuthV4.ProviderInfo[1];
			AuthV4.INSTANCE.checkProvider(AuthV4.ProviderType.GOOGLE, (result, providerInfo) -> checked[0] = providerInfo);
			assertTrue(host.until(() -> checked[0] != null));
			ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
			game.pause().stop();
			System.setProperty("hive.standin.google", "100000000000000000002");
			game.restart().resume();
			assertTrue(host.until(() -> "100000000000000000002".equals(checked[0].getProviderUserId())));
		} finally {
			System.clearProperty("hive.standin.google");
			AuthV4Impl.INSTANCE.setCheckProviderListener(null);
			AuthV4ProviderAdapter.Companion.setExtAuthV4Provider(AuthV4.ProviderType.GOOGLE, null);
		}
	}

	private void installPlayServices() {
		android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
		playServices.packageName = "com.google.android.gms";
		Shadows.shadowOf(host.game.getPackageManager()).installPackage(playServices);
	}

	@Test
	public void connectConflictAndSelectingTheOtherPlayer() throws Exception {
		host.setUpAuthV4();
		platform.AuthRoutes.Player other = host.routes.newPlayer();
		host.routes.bind(other, "twitter", "twitter-user");
		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);

		ResultAPI[] connect = new ResultAPI[1];
		AuthV4.PlayerInfo[] conflict = new AuthV4.PlayerInfo[1];
		AuthV4.INSTANCE.connect(AuthV4.ProviderType.TWITTER, (result, conflictPlayer) -> {
			connect[0] = result;
			conflict[0] = conflictPlayer;
		});
		assertTrue(host.until(() -> connect[0] != null));
		assertEquals(ResultAPI.Code.AuthV4ConflictPlayer, connect[0].getCode());
		assertEquals(other.id, conflict[0].getPlayerId());

		AuthHost.SignIn selected = new AuthHost.SignIn();
		AuthV4.INSTANCE.selectConflict(other.id, (result, player) -> {
			selected.result = result;
			selected.player = player;
		});
		assertTrue(host.until(() -> selected.result != null));
		assertTrue(selected.result.toString(), selected.result.isSuccess());
		assertEquals(other.id, AuthV4.INSTANCE.getPlayerInfo().getPlayerId());
		assertNotEquals(guest.player.getPlayerId(), other.id);
	}

	@Test
	public void connectThenDisconnect() throws Exception {
		host.setUpAuthV4();
		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		ResultAPI[] connect = new ResultAPI[1];
		AuthV4.INSTANCE.connect(AuthV4.ProviderType.APPLE, (result, conflictPlayer) -> connect[0] = result);
		assertTrue(host.until(() -> connect[0] != null));
		assertTrue(connect[0].toString(), connect[0].isSuccess());
		assertEquals("apple-user", host.routes.players.get(guest.player.getPlayerId()).providers().get("apple"));

		ResultAPI[] disconnect = new ResultAPI[1];
		AuthV4.INSTANCE.disconnect(AuthV4.ProviderType.APPLE, result -> disconnect[0] = result);
		assertTrue(host.until(() -> disconnect[0] != null));
		assertTrue(disconnect[0].isSuccess());
		assertFalse(AuthV4.INSTANCE.getPlayerInfo().getProviderInfoData().containsKey(AuthV4.ProviderType.APPLE));
	}

	@Test
	public void signInPageSignsInWithTheProviderChosen() throws Exception {
		host.setUpAuthV4();
		AuthHost.SignIn chosen = new AuthHost.SignIn();
		AuthV4.INSTANCE.showSignIn((result, player) -> {
			chosen.result = result;
			chosen.player = player;
		});
		assertTrue(host.until(() -> com.prilerex.hiveprotocol.UrlManager.AuthV4.INSTANCE.getViewIdp().equals(host.pageUrl())));
		host.pageOpens("hive://signin?idp=guest");
		assertTrue(host.until(() -> chosen.result != null));
		assertTrue(chosen.result.toString(), chosen.result.isSuccess());
	}

	@Test
	public void conflictPageCanceledOrConflictResolvedKeepsThePlayer() throws Exception {
		host.setUpAuthV4();
		platform.AuthRoutes.Player other = host.routes.newPlayer();
		host.routes.bind(other, "weibo", "weibo-user");
		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		ResultAPI[] connect = new ResultAPI[1];
		AuthV4.INSTANCE.connect(AuthV4.ProviderType.WEIBO, (result, conflictPlayer) -> connect[0] = result);
		assertTrue(host.until(() -> connect[0] != null));

		ResultAPI[] selection = new ResultAPI[1];
		AuthV4.INSTANCE.showConflictSelection(null, null, (result, player) -> selection[0] = result);
		assertTrue(host.until(() -> com.prilerex.hiveprotocol.UrlManager.AuthV4.INSTANCE.getViewSelectIdp().equals(host.pageUrl())));
		String posted = host.postedData();
		assertTrue(posted, posted.contains("\"player_id\":" + other.id));
		host.pageOpens("hive://selectidp?action=cancel");
		assertTrue(host.until(() -> selection[0] != null));
		assertEquals(ResultAPI.Code.AuthV4CancelDialog, selection[0].getCode());
		assertEquals(guest.player.getPlayerId(), AuthV4.INSTANCE.getPlayerInfo().getPlayerId());

		ResultAPI[] resolve = new ResultAPI[1];
		AuthV4.INSTANCE.resolveConflict(result -> resolve[0] = result);
		assertTrue(host.until(() -> resolve[0] != null));
		assertEquals("the conflict was already dropped by the canceled page", ResultAPI.Code.AuthV4InvalidConflictInfo, resolve[0].getCode());
	}
}
