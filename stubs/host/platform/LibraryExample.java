// The platform library's example: the game's part, under Robolectric, against the platform server stand-in.
// Run it with: mvn -q -B test -Dtest=LibraryExample
package platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.daldavel.module.fcm.MessagingService;
import com.daldavel.module.inappv4.InAppV4Util;
import com.facebook.GraphRequest;
import com.galvivo.Auth;
import com.galvivo.AuthV4;
import com.galvivo.Configuration;
import com.galvivo.GameV4;
import com.galvivo.HiveActivity;
import com.galvivo.IAP;
import com.galvivo.IAPV4;
import com.galvivo.Promotion;
import com.galvivo.Push;
import com.galvivo.ResultAPI;
import com.galvivo.SocialFacebook;
import com.galvivo.SocialHive;
import com.galvivo.SocialV4;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.authv4.provider.AuthV4ProviderGoogle;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.game.provider.GameV4ProviderAdapter;
import com.galvivo.game.provider.GameV4ProviderGoogle;
import com.galvivo.iapv4.lebi.LebiOnWXPay;
import com.galvivo.iapv4.lebi.WXPayEntryActivity;
import com.galvivo.social.provider.SocialV4ProviderAdapter;
import com.galvivo.standalone.HiveLifecycle;
import com.galvivo.ui.HiveUiActivity;
import com.galvivo.ui.R;
import com.galvivo.ui.Resource;
import com.galvivo.ui.promotion.news.NewsV2Activity;
import com.google.firebase.messaging.RemoteMessage;
import com.prilerex.androidyoutubeplayer.player.views.YouTubePlayerView;
import com.prilerex.hiveprotocol.UrlManager;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import com.galvivo.iapv2.Market;

// The library's host is a plain application: the game's own is no part of it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		PlatformServer server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		try {
			// What the system does at the process's start: the library's provider from the manifest.
			Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
			// Configuration set-up: the game's activity; the rest comes from res/raw/hive_config.xml.
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			Configuration.INSTANCE.setContext(activity);
			System.out.println("[library] configuration: appId = " + Configuration.INSTANCE.getAppId());

			// The library's set-up: the provision server's metadata.
			ResultAPI[] result = new ResultAPI[1];
			String[] value = new String[1];
			CountDownLatch done = new CountDownLatch(1);
			Configuration.INSTANCE.getMetaData("device_mgt_count", true, (r, v) -> {
				result[0] = r;
				value[0] = v;
				done.countDown();
			});
			done.await(30, TimeUnit.SECONDS);
			System.out.println("[library] set-up (provision metadata): " + result[0] + ", device_mgt_count = " + value[0]);

			IapExample.run(activity);
			PushExample.run(activity, server);
			// Social: SocialHive, SocialFacebook, SocialV4 (SocialExample)
			SocialExample.run(server);

			PromotionExample.run(server);

			// Sign-in last: it begins from a library not set up (the examples above run on the push example's player).
			AuthExample.run(activity, server);
			// Game after the sign-in: its player signs in with Google.
			GameExample.run(activity, server);
		} finally {
			System.clearProperty(UrlManager.SERVER_URL);
			server.stop();
		}
	}

	// The library's example, purchases: the game's calls of the IAPV4 jobs and of IAP (v2), each printed. The host's part:
	// the device's Play store sells three products and the player pays for one of them; the player is signed in.
	static class IapExample {

		/** Runs [call], handing it a way to print its answer, and waits for that answer. */
		private static void job(String name, Consumer<Consumer<Object>> call) throws Exception {
			CountDownLatch done = new CountDownLatch(1);
			call.accept(answer -> {
				System.out.println("[library] purchases, " + name + ": " + answer);
				done.countDown();
			});
			until(() -> done.getCount() == 0);
		}

		private static void until(BooleanSupplier condition) throws InterruptedException {
			long end = System.currentTimeMillis() + 20000;
			while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
		}

		/** The player picks [market] on the market selection page. */
		private static void pick(String market) {
			WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
			page.getWebViewClient().shouldOverrideUrlLoading(page, "c2s://marketSelectResult?result=" + market);
		}

		static void run(Activity activity) throws Exception {
			HiveLifecycle.INSTANCE.getAccount().setVid("1001");
			HiveLifecycle.INSTANCE.getAccount().setUid("2002");
			HiveLifecycle.INSTANCE.getAccount().setUidSession("session-2002");
			BillingClient.addProduct("gem_100", BillingClient.SkuType.INAPP, 1_200_000, "USD", "100 gems");
			BillingClient.addProduct("gem_500", BillingClient.SkuType.INAPP, 4_900_000, "USD", "500 gems");
			BillingClient.addProduct("vip_month", BillingClient.SkuType.SUBS, 9_900_000, "USD", "VIP");
			IAPV4 iap = IAPV4.INSTANCE;
			job("market connect", out -> iap.marketConnect((r, list) -> out.accept(r + " " + list)));
			job("product info", out -> iap.getProductInfo((r, list, balance) -> out.accept(r + " " + list)));
			job("subscription product info", out -> iap.getSubscriptionProductInfo((r, list, balance) -> out.accept(r + " " + list)));
			job("purchase gem_500 (not paid)", out -> iap.purchase("gem_500", null, (r, receipt) -> out.accept(r)));
			BillingClient.setPurchase("gem_100", Purchase.PurchaseState.PURCHASED);
			job("purchase gem_100 (paid)", out -> iap.purchase("gem_100", null, (r, receipt) -> out.accept(r + ", bypassInfo "
					+ (receipt == null ? null : receipt.getBypassInfo()))));
			job("restore", out -> iap.restore((r, list) -> out.accept(r + " " + list)));
			job("transaction finish gem_100", out -> iap.transactionFinish("gem_100", (r, pid) -> out.accept(r)));
			job("restore subscription", out -> iap.restoreSubscription((r, list) -> out.accept(r)));
			job("balance (Lebi only)", out -> iap.getBalanceInfo((r, balance) -> out.accept(r + " " + balance)));
			System.out.println("[library] purchases, reports the purchase server accepted: " + IapRoutes.ACCEPTED);
			// The game's WeChat Pay settings, from its resources through the older bridge InAppV4Util: what the Lebi charge page is given.
			InAppV4Util.getInstance().setWechatPay();
			System.out.println("[library] purchases, WeChat Pay app id for the Lebi charge: " + LebiOnWXPay.INSTANCE.getWechatAppId());
			// Purchases v2: the shop of a location, its badge, and a paid purchase the server takes.
			IAP v2 = IAP.INSTANCE;
			job("v2 initialize", out -> v2.initialize((r, list) -> out.accept(r + " " + list)));
			job("v2 badge MAIN", out -> v2.getBadgeInfo("MAIN", (r, shop) -> out.accept(r + " " + shop)));
			job("v2 shop MAIN", out -> v2.getShopInfo("MAIN", (r, shop, balance) -> out.accept(r + " " + shop)));
			BillingClient.setPurchase("gem_500", Purchase.PurchaseState.PURCHASED);
			job("v2 purchase gem_pack_500 (paid)", out -> v2.purchase("gem_pack_500", new Market.PurchaseListener("order-1") {
				@Override
				public void onIAPPurchase(ResultAPI r, IAP.IAPProduct product, String iapTransactionId) {
					out.accept(r + " " + product + ", transaction " + iapTransactionId);
				}
			}));
			job("v2 restore", out -> v2.restore((r, marketProducts, products, ids, infos) -> out.accept(r + " " + products)));
			job("v2 badge MAIN after the shop", out -> v2.getBadgeInfo("MAIN", (r, shop) -> out.accept(r + " " + shop)));
			// The purchase server sells through Lebi as well: the player picks Lebi on the market selection page, charges
			// the Lebi wallet on its charge page, pays with WeChat Pay, which answers the game, and picks Google Play again;
			// then the server sells through Google Play alone.
			IapRoutes.offer(3, List.of("lebi_gem_100"), List.of(), 1);
			job("market connect, Google Play and Lebi", out -> iap.marketConnect((r, list) -> out.accept(r + " " + list)));
			job("market selection, the player picks Lebi", out -> {
				iap.showMarketSelection((r, list) -> out.accept(r + " " + list));
				pick("lebi");
			});
			job("Lebi product info", out -> iap.getProductInfo((r, list, balance) -> out.accept(r + " " + list + ", balance " + balance)));
			String[] charged = new String[1];
			iap.showCharge((r, lebi) -> charged[0] = r + ", balance " + lebi);
			Intent[] screen = new Intent[1];
			until(() -> (screen[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
			Robolectric.buildActivity(HiveUiActivity.class, screen[0]).setup();
			IapRoutes.charge("2002", 30);
			Robolectric.buildActivity(WXPayEntryActivity.class).setup();
			until(() -> charged[0] != null);
			System.out.println("[library] purchases, Lebi charge of 30 paid with WeChat Pay: " + charged[0]);
			job("market selection, the player picks Google Play", out -> {
				iap.showMarketSelection((r, list) -> out.accept(r + " " + list));
				pick("google");
			});
			IapRoutes.MARKETS.remove(3);
			// The analytics logs of these jobs go to this server now, as the library's timer would send them.
			while (com.galvivo.analytics.AnalyticsLogTransfer.INSTANCE.send()) { }
		}
	}

	// The library's example, push and install referrer: the game's calls of the Push jobs, each printed.
	// The host's part: the device has Play services and the store, which recorded the install's referrer; a message
	// from the push server reaches the device's Firebase service; the device's clock moves on.
	static class PushExample {

		static void run(Activity activity, PlatformServer server) throws Exception {
			PackageInfo playServices = new PackageInfo();
			playServices.packageName = "com.google.android.gms";
			Shadows.shadowOf(activity.getPackageManager()).installPackage(playServices);
			InstallReferrerClient.setInstallReferrer("utm_source=example&utm_medium=banner");

			// What the sign-in leaves: a player signed in, the set-up done; push and the referrer start then.
			HiveLifecycle.INSTANCE.onSignIn(new HiveLifecycle.HiveAccount("1001", null, "2002", "did-example"));
			AuthV4Impl.INSTANCE.setSetup(true);
			HiveLifecycle.INSTANCE.onSetupFinished();
			until(() -> !server.received("pushv4/tokens").isEmpty() && !server.received("activeuser/referrer").isEmpty());
			System.out.println("[library] push, token registered: " + server.received("pushv4/tokens").get(0));
			System.out.println("[library] install referrer sent: " + server.received("activeuser/referrer").get(0));

			Push push = Push.INSTANCE;
			push.setRemotePush(new Push.RemotePush(true, false), (r, remote) -> System.out.println("[library] push, set remote push: " + r));
			push.getRemotePush((r, remote) -> System.out.println("[library] push, get remote push: " + r + " " + remote));
			ShadowLooper.idleMainLooper();

			Bundle data = new Bundle();
			data.putString("title", "Event");
			data.putString("msg", "Double gold this weekend");
			data.putString("noticeID", "11");
			Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
			System.out.println("[library] push, remote message shown: " + shown(activity, 1000011));
			// The player taps it while the game runs: the game's activity hands the intent on (its onNewIntent).
			data.putString("open", "{\"pid\":\"p11\"}");
			Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			HiveActivity.INSTANCE.onNewIntent(activity, Shadows.shadowOf(Shadows.shadowOf(manager).getNotification(1000011).contentIntent).getSavedIntent());
			until(() -> !server.received("pushv4/opens").isEmpty());
			System.out.println("[library] push, opening counted by the push server: " + server.received("pushv4/opens"));

			ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.setAutoSchedule(true);
			Push.LocalPush energy = new Push.LocalPush();
			energy.noticeID = 1;
			energy.title = "Monster";
			energy.msg = "Your energy is full";
			energy.after = 60;
			push.registerLocalPush(energy, (r, local) -> System.out.println("[library] push, local push registered: " + r));
			until(() -> alarms.getScheduledAlarms().size() == 1);
			ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
			ShadowLooper.idleMainLooper();
			System.out.println("[library] push, local push shown a minute later: " + shown(activity, 1));
			energy.noticeID = 2;
			energy.after = 600;
			push.registerLocalPush(energy, null);
			until(() -> alarms.getScheduledAlarms().size() == 1);
			ArrayList<Integer> ids = new ArrayList<>();
			ids.add(2);
			push.unregisterLocalPushes(ids);
			until(() -> alarms.getScheduledAlarms().isEmpty());
			System.out.println("[library] push, local push cancelled: alarms left " + alarms.getScheduledAlarms().size());

			push.setForegroundPush(new Push.PushSetting(false, true), (r, setting) -> System.out.println("[library] push, set foreground: " + r));
			push.getForegroundPush((r, setting) -> System.out.println("[library] push, get foreground: " + setting));
		}

		private static String shown(Context context, int id) {
			Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
			return notification == null ? "nothing" : notification.extras.getString(Notification.EXTRA_TITLE) + ": "
					+ notification.extras.getString(Notification.EXTRA_TEXT);
		}

		private static void until(BooleanSupplier done) throws InterruptedException {
			for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Thread.sleep(50);
		}
	}

	// The library's example, game: the GameV4 calls of the Google player, each printed. The host's part: the
	// device has Play services; the game hands in the Google providers; the player signs in with Google (AuthHost) and
	// closes Play Games' screen.
	static class GameExample {

		private static void print(String job, Object result) {
			System.out.println("[library] game " + job + ": " + result);
		}

		/** Runs [call] and prints its answer once it comes. */
		private static void job(AuthHost host, String name, Consumer<Consumer<Object>> call) throws Exception {
			Object[] answer = new Object[1];
			call.accept(result -> answer[0] = result);
			host.until(() -> answer[0] != null);
			print(name, answer[0]);
		}

		static void run(Activity activity, PlatformServer server) throws Exception {
			PackageInfo playServices = new PackageInfo();
			playServices.packageName = "com.google.android.gms";
			Shadows.shadowOf(activity.getPackageManager()).installPackage(playServices);
			AuthHost host = new AuthHost(server, activity);
			AuthV4ProviderAdapter.Companion.setExtAuthV4Provider(AuthV4.ProviderType.GOOGLE, AuthV4ProviderGoogle.INSTANCE);
			GameV4ProviderAdapter.Companion.setExtGameProvider(GameV4.ProviderType.GOOGLE, GameV4ProviderGoogle.INSTANCE);
			// The sign-in's example left the server managing devices: this game does not.
			host.routes.deviceManagement = false;
			host.setUpAuthV4();
			AuthHost.SignIn google = host.signIn(AuthV4.ProviderType.GOOGLE);
			print("sign-in with Google", google.result);

			GameV4 game = GameV4.INSTANCE;
			GameV4.ProviderType type = GameV4.ProviderType.GOOGLE;
			print("connected", game.isConnected(type));
			job(host, "player id (Google is not in the server's sign-in list)", out -> game.getPlayerId(type, (r, playerId, authCode) -> out.accept(r + " " + playerId)));
			job(host, "reveal achievement", out -> game.achievementsReveal(type, "secret_cave", out::accept));
			job(host, "unlock achievement", out -> game.achievementsUnlock(type, "first_win", out::accept));
			job(host, "increment achievement by 5", out -> game.achievementsIncrement(type, "collector", 5, out::accept));
			job(host, "submit score 1200", out -> game.leaderboardsSubmitScore(type, "power", 1200L, out::accept));
			job(host, "achievements screen closed", out -> {
				game.showAchievements(type, out::accept);
				ShadowActivity.IntentForResult screen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
				print("achievements screen opened", screen.intent.getAction());
				HiveActivity.INSTANCE.onActivityResult(activity, screen.requestCode, Activity.RESULT_CANCELED, null);
			});
			job(host, "leaderboards screen closed", out -> {
				game.showLeaderboards(type, out::accept);
				ShadowActivity.IntentForResult screen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
				print("leaderboards screen opened", screen.intent.getAction());
				HiveActivity.INSTANCE.onActivityResult(activity, screen.requestCode, Activity.RESULT_CANCELED, null);
			});
			job(host, "sign-out", out -> AuthV4.INSTANCE.signOut(out::accept));
			AuthV4ProviderAdapter.Companion.setExtAuthV4Provider(AuthV4.ProviderType.GOOGLE, null);
			GameV4ProviderAdapter.Companion.setExtGameProvider(GameV4.ProviderType.GOOGLE, null);
		}
	}

	// The library's example, social part: each social job once, as a game calls it, printing its result. The host's
	// part: other players on the social server, and the user's answers to the dialogs that the jobs open.
	static class SocialExample {

		private static void print(String job, Object result) {
			System.out.println("[library] social: " + job + ": " + result);
		}

		private static void run(String job, Consumer<AtomicReference<Object[]>> call) throws Exception {
			AtomicReference<Object[]> answer = new AtomicReference<>();
			call.accept(answer);
			Object[] values = SocialHost.await(answer);
			print(job, values.length == 1 ? values[0] : values[0] + ", " + values[1]);
		}

		private static SocialHive.AsyncRequestListener async(AtomicReference<Object[]> answer) {
			return (result, json) -> answer.set(new Object[] {result, json});
		}

		private static SocialHive.ProfileListener profiles(AtomicReference<Object[]> answer) {
			return (result, list) -> answer.set(new Object[] {result, list == null ? null : list.size() + " profile(s), first " + (list.isEmpty() ? null : list.get(0).getUserName())});
		}

		public static void run(PlatformServer server) throws Exception {
			SocialHive social = SocialHive.INSTANCE;
			if (HiveLifecycle.INSTANCE.getAccount().getVid() == null) SocialHost.signIn("v1-example");
			// the host's part: two other players, one of this game, who ask the user for friendship
			SocialRoutes others = SocialRoutes.of(server);
			String player = others.addUser("v1-player", Configuration.INSTANCE.getAppId());
			String stranger = others.addUser("v1-stranger", "");

			run("my profile", a -> social.getMyProfile(true, profiles(a)));
			run("set my profile", a -> social.setMyProfile("playing every day", profiles(a)));
			run("another user's profile", a -> social.getProfiles(List.of(player), profiles(a)));

			String me = others.addUser(HiveLifecycle.INSTANCE.getAccount().getVid(), "");
			others.addFriendRequest(player, me);
			others.addFriendRequest(stranger, me);
			run("friend requests", a -> social.getFriendRequests(new SocialHive.FriendsReceiveListParam(10), async(a)));
			run("reject a request", a -> social.rejectFriendRequest(new SocialHive.FriendsRejectRequestParam(stranger), async(a)));
			run("accept a request", a -> social.requestFriend(new SocialHive.FriendsRequestParam(player, 0), async(a)));
			for (SocialHive.FriendType type : new SocialHive.FriendType[] {SocialHive.FriendType.IN_GAME, SocialHive.FriendType.OUT_GAME, SocialHive.FriendType.ALL_GAME})
				run("friends " + type, a -> social.getFriends(type, false, profiles(a)));

			run("invitation", a -> social.sendInvitationMessage(new SocialHive.MessageContent(stranger, "come and play", null, null, true), r -> a.set(new Object[] {r})));
			run("invitations sent", a -> social.getInvitations(null, async(a)));
			run("message", a -> social.sendMessage(new SocialHive.MessageContent(player, "hello", null, null, false), (r, json) -> a.set(new Object[] {r, json})));
			run("badge (unread messages)", a -> social.getBadgeInfo((r, badge) -> a.set(new Object[] {r, badge == null ? null : badge.getMessageCount()})));
			run("notifications", a -> social.getNotifications(async(a)));

			String data = "{\"stage\":12}";
			String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"))));
			run("save data upload", a -> social.uploadSaveData(new SocialHive.UploadSaveDataParam(data, hash), async(a)));
			run("save data download", a -> social.downloadSaveData(async(a)));
			run("save data delete", a -> social.deleteSaveData(async(a)));
			run("image upload", a -> social.uploadImage(new SocialHive.UploadImageParam("iVBORw0KGgo="), async(a)));
			run("guest key", a -> social.requestGuestKey("", async(a)));
			run("guest status", a -> social.requestGuestStatusSaveData(new SocialHive.GuestStatusSaveDataParam(player), async(a)));

			// Facebook: the user confirms each Facebook dialog (the host's part)
			GraphRequest.addFriend("20002", "Facebook Friend");
			AtomicReference<Object[]> post = new AtomicReference<>();
			SocialFacebook.postFacebookWithContentURL("https://game.example/event", r -> post.set(new Object[] {r}));
			SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, null);
			print("Facebook post", SocialHost.await(post)[0]);
			SocialFacebook.SocialFacebookMessage invitation = new SocialFacebook.SocialFacebookMessage();
			invitation.recipients = new String[] {"20002"};
			invitation.message = "join me";
			AtomicReference<Object[]> invited = new AtomicReference<>();
			SocialFacebook.showInvitationDialog(invitation, (r, users) -> invited.set(new Object[] {r, users}));
			SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, null);
			print("Facebook invitation dialog", SocialHost.await(invited)[0] + ", invited " + invited.get()[1]);
			run("Facebook profile", a -> SocialFacebook.getMyProfile((r, list) -> a.set(new Object[] {r, list.get(0).username})));
			run("Facebook friends", a -> SocialFacebook.getFriends((r, list) -> a.set(new Object[] {r, list.size() + " friend(s)"})));
			// SocialV4: a photo of the gallery shared on Facebook (the user picks the picture, then confirms the share)
			AtomicReference<Object[]> shared = new AtomicReference<>();
			SocialV4.INSTANCE.sharePhoto(SocialV4.ProviderType.FACEBOOK, r -> shared.set(new Object[] {r}));
			Activity share = SocialHost.startNext();
			SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, new Intent().setData(SocialHost.picture()));
			SocialHost.answer(share, Activity.RESULT_OK, null);
			print("SocialV4 share photo (Facebook)", SocialHost.await(shared)[0]);

			// Google and QQ through their social providers (on the sign-in's providers), as the social web pages call them
			SocialV4ProviderAdapter google = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE);
			run("Google profile", a -> google.getMyGoogleProfile((r, list) -> a.set(new Object[] {r, list == null || list.isEmpty() ? null : list.get(0).getDisplayName()})));
			run("Google friends", a -> google.getGoogleFriends((r, list) -> a.set(new Object[] {r, list == null ? null : list.size() + " friend(s)"})));
			AtomicReference<Object[]> qq = new AtomicReference<>();
			social.requestSocial("qq", "social/request_user_token", null, (r, json) -> qq.set(new Object[] {r, json}));
			SocialHost.startNext();
			print("QQ token", SocialHost.await(qq)[1]);
			run("QQ logout", a -> social.requestSocial("qq", "social/logout", null, (r, json) -> a.set(new Object[] {r, json})));

			// SocialV4: the community page of a signed-in v4 player, closed by the user (its close button)
			if (AuthV4Impl.INSTANCE.getPlayerInfo() == null) SocialHost.signInV4();
			AtomicReference<Object[]> community = new AtomicReference<>();
			SocialV4.INSTANCE.showCommunity(SocialV4.ProviderType.HIVE, r -> community.set(new Object[] {r}));
			Activity page = SocialHost.startNext();
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			print("SocialV4 community shown", dialog.isShowing());
			dialog.findViewById(Resource.INSTANCE.getViewId(page, "hive_authv4_close_button")).performClick();
			print("SocialV4 community", SocialHost.await(community)[0]);
		}
	}

	// The library's example, promotion and user engagement: the game's calls of the Promotion jobs, each
	// printed with the screen it opens. The host's part: the system starts the screens the library asks for, the player
	// presses their buttons. The library is set up with player 1001 signed in (the push example told its lifecycle so),
	// which started the promotion (HiveSdkLifecycle).
	static class PromotionExample {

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

	// The library's example, sign-in part: one call of each job of AuthV4 and Auth, the game's part, with the player's
	// part on the screens they open (AuthHost), each result printed.
	static class AuthExample {

		static void print(String job, Object result) {
			System.out.println("[library] auth " + job + ": " + result);
		}

		/** The button of [view] that shows [text]. */
		static Button button(View view, String text) {
			if (view instanceof Button && ((Button) view).getText().toString().contains(text)) return (Button) view;
			if (!(view instanceof ViewGroup)) return null;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
			return null;
		}

		static void run(Activity activity, PlatformServer server) throws Exception {
			AuthHost host = new AuthHost(server, activity);
			print("setup (permission notice, agreement)", host.setUpAuthV4());

			AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
			print("sign-in as a guest", guest.result + " " + guest.player);
			Object[] answer = new Object[2];
			AuthV4.INSTANCE.signOut(result -> answer[0] = result);
			host.until(() -> answer[0] != null);
			print("sign-out", answer[0]);
			AuthHost.SignIn twitter = host.signIn(AuthV4.ProviderType.TWITTER);
			print("sign-in with Twitter (gamer id page)", twitter.result + " " + twitter.player);
			com.galvivo.authv4.AuthV4Impl.INSTANCE.memoryReset();
			// The store refunded one of this player's purchases: the automatic sign-in opens the repayment, where the
			// player buys the product again and closes it.
			IapRoutes.refund(String.valueOf(twitter.player.getPlayerId()), 2, "gem_100");
			BillingClient.setPurchase("gem_100", Purchase.PurchaseState.PURCHASED);
			AuthHost.SignIn auto = new AuthHost.SignIn();
			AuthV4.INSTANCE.signIn(AuthV4.ProviderType.AUTO, (result, player) -> {
				auto.result = result;
				auto.player = player;
			});
			host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
			AlertDialog repayment = (AlertDialog) ShadowDialog.getLatestDialog();
			print("repayment shows", AuthHost.texts(repayment.getWindow().getDecorView()));
			button(repayment.getWindow().getDecorView(), "100 gems").performClick();
			host.until(() -> button(repayment.getWindow().getDecorView(), "Complete") != null);
			print("repayment paid, refunds left", IapRoutes.REFUNDS.get(String.valueOf(twitter.player.getPlayerId())));
			repayment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.until(() -> auto.result != null);
			print("automatic sign-in", auto.result + " " + auto.player);

			AuthV4.INSTANCE.connect(AuthV4.ProviderType.APPLE, (result, conflict) -> answer[1] = result);
			host.until(() -> answer[1] != null);
			print("connect Apple", answer[1] + " " + AuthV4.INSTANCE.getPlayerInfo());
			AuthRoutes.Player other = host.routes.newPlayer();
			host.routes.bind(other, "weibo", "weibo-user");
			answer[1] = null;
			AuthV4.INSTANCE.connect(AuthV4.ProviderType.WEIBO, (result, conflict) -> answer[1] = result + " with " + conflict);
			host.until(() -> answer[1] != null);
			print("connect Weibo, another player's", answer[1]);
			answer[1] = null;
			AuthV4.INSTANCE.resolveConflict(result -> answer[1] = result);
			host.until(() -> answer[1] != null);
			print("resolve the conflict (keep this player)", answer[1]);
			answer[1] = null;
			AuthV4.INSTANCE.disconnect(AuthV4.ProviderType.APPLE, result -> answer[1] = result);
			host.until(() -> answer[1] != null);
			print("disconnect Apple", answer[1]);

			long playerId = AuthV4.INSTANCE.getPlayerInfo().getPlayerId();
			answer[1] = null;
			AuthV4.INSTANCE.showProfile(playerId, result -> answer[1] = result);
			closePage(host, "profile", () -> answer[1] != null);
			answer[1] = null;
			AuthV4.INSTANCE.showInquiry(result -> answer[1] = result);
			closePage(host, "inquiry", () -> answer[1] != null);
			answer[1] = null;
			AuthV4.INSTANCE.showMyInquiry(result -> answer[1] = result);
			closePage(host, "my inquiry", () -> answer[1] != null);
			answer[1] = null;
			AuthV4.INSTANCE.showChatbotInquiry("{}", result -> answer[1] = result);
			closePage(host, "chatbot inquiry", () -> answer[1] != null);
			answer[1] = null;
			AuthV4.INSTANCE.showTerms(result -> answer[1] = result);
			host.until(() -> ShadowDialog.getLatestDialog() instanceof com.galvivo.auth.TermsDialog);
			((com.galvivo.auth.TermsDialog) ShadowDialog.getLatestDialog()).getCloseButton().performClick();
			host.until(() -> answer[1] != null);
			print("terms", answer[1]);

			host.routes.maintenance.add(AuthRoutes.notice("Maintenance at 4 am", 3));
			answer[1] = null;
			AuthV4.INSTANCE.checkMaintenance(false, (result, list) -> answer[1] = result + " " + list);
			host.until(() -> answer[1] != null);
			print("maintenance notices", answer[1]);
			answer[1] = null;
			AuthV4.INSTANCE.checkBlacklist(false, (result, list) -> answer[1] = result + " " + list);
			host.until(() -> answer[1] != null);
			print("blacklist", answer[1]);

			// Device management: off on the server, then on with two devices of the player's.
			answer[1] = null;
			AuthV4.INSTANCE.showDeviceManagement(result -> answer[1] = result);
			host.until(() -> answer[1] != null);
			print("device management (off on the server)", answer[1]);
			host.routes.deviceManagement = true;
			Object[] flag = new Object[1];
			com.galvivo.Configuration.INSTANCE.getMetaData("device_mgt_flag", true, (result, value) -> flag[0] = value);
			host.until(() -> flag[0] != null);
			AuthRoutes.Player player = host.routes.players.get(AuthV4.INSTANCE.getPlayerInfo().getPlayerId());
			player.phone = "82 1012345678";
			player.devices.add(new org.json.JSONObject().put("seq", "1").put("device_key", com.galvivo.authv4.devicemanagement.DeviceManagement.INSTANCE.getKey())
					.put("device_name", "This phone").put("add_date", "2024-01-02 03:04:05"));
			player.devices.add(new org.json.JSONObject().put("seq", "2").put("device_key", "other").put("device_name", "Old tablet").put("add_date", "2023-01-02 03:04:05"));
			answer[1] = null;
			AuthV4.INSTANCE.showDeviceManagement(result -> answer[1] = result);
			android.view.View[] button = new android.view.View[1];
			host.until(() -> (button[0] = host.screen() == null ? null : find(host.screen().getWindow().getDecorView(), "Remove")) != null);
			print("device management shows", host.shown());
			AuthHost.press(button[0]);
			host.until(() -> player.devices.size() == 1);
			AuthHost.press(host.screen().findViewById(com.galvivo.ui.R.id.hive_device_management_button_close));
			host.until(() -> answer[1] != null);
			print("device management (the old tablet removed, closed)", answer[1] + " " + player.devices);

			AuthV4.INSTANCE.requestPermissionViewData((result, data) -> print("permission view data", result + " " + data));
			answer[1] = null;
			AuthV4.INSTANCE.showAdultConfirm(result -> answer[1] = result);
			host.until(() -> host.pageUrl() != null && ShadowDialog.getLatestDialog().isShowing());
			host.pageOpens("hive://adultconfirm?done=1");
			host.until(() -> answer[1] != null);
			print("adult confirm", answer[1]);

			// The v1 sign-in runs where AuthV4 doesn't: AuthV4's reset ends it.
			AuthV4.INSTANCE.reset();
			host.until(() -> !com.galvivo.authv4.AuthV4Impl.INSTANCE.isSetup());
			print("v1 initialize", host.initializeAuth());
			Object[] login = new Object[1];
			Auth.AuthLoginListener v1Login = new Auth.AuthLoginListener() {
				@Override
				public void onAuthLogin(ResultAPI result, Auth.LoginType type, Auth.Account current, Auth.Account used) {
					login[0] = result + " " + current;
				}
			};
			Auth.INSTANCE.login(Auth.LoginType.GUEST, v1Login);
			host.until(() -> login[0] != null);
			print("v1 guest login", login[0]);
			login[0] = null;
			Auth.INSTANCE.login(Auth.LoginType.ACCOUNT, v1Login);
			host.until(() -> {
				host.memberPage("1001");
				return login[0] != null;
			});
			print("v1 member login (the member's login page)", login[0]);
			login[0] = null;
			Auth.INSTANCE.logout(result -> login[0] = result);
			host.until(() -> {
				host.memberPage("1001");
				return login[0] != null;
			});
			print("v1 logout", login[0]);
			AuthHost.forgetFunnels();
		}

		private static android.view.View find(android.view.View view, String text) {
			if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
			if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
					android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
					if (found != null) return found;
				}
			}
			return null;
		}

		private static void closePage(AuthHost host, String name, java.util.function.BooleanSupplier answered) throws InterruptedException {
			host.until(() -> host.pageUrl() != null && ShadowDialog.getLatestDialog().isShowing());
			String url = host.pageUrl();
			ShadowDialog.getLatestDialog().findViewById(com.galvivo.ui.R.id.hive_authv4_close_button).performClick();
			host.until(answered);
			print(name + " (" + url + ", closed)", "done");
		}
	}
}
