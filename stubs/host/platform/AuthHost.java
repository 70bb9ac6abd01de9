// The game's part for the sign-in, under Robolectric: the platform server stand-in, the library's provider, the
// game's activity; the system's part: the screens the library starts are opened (Robolectric only records a
// started activity), a web page's answer is the scheme it opens in its WebView, and the providers' own apps that the
// sign-in opens answer as the player who signs in there ("<provider>-user").
package platform;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.authv4.provider.WXEntryActivity;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.ui.HiveUiActivity;
import com.galvivo.ui.HiveUiNonClearActivity;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.prilerex.hiveprotocol.UrlManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class AuthHost {

	public final PlatformServer server;
	public final AuthRoutes routes;
	public final Activity game;
	/** The library's screens opened so far, the last one last. */
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	public AuthHost() throws Exception {
		this(new PlatformServer(), null);
	}

	/** The sign-in's host on the game's [game] activity, or a new one, and on [server]. */
	public AuthHost(PlatformServer server, Activity game) throws Exception {
		this.server = server;
		routes = AuthRoutes.last;
		System.setProperty(UrlManager.SERVER_URL, server.url());
		if (game == null) {
			Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
			game = Robolectric.buildActivity(Activity.class).setup().get();
			Configuration.INSTANCE.setContext(game);
		}
		this.game = game;
		// The library's objects outlive a test in Robolectric's sandbox: each run begins signed out and not set up.
		com.galvivo.base.Property.Companion.getINSTANCE().deletePropertyFile();
		com.galvivo.authv4.AuthV4Impl.INSTANCE.memoryReset();
		com.galvivo.authv4.AuthV4Impl.INSTANCE.setSetup(false);
		com.galvivo.authv4.AuthV4Impl.INSTANCE.setInProgressSetup(false);
		com.galvivo.auth.AuthImpl.INSTANCE.memoryReset();
		com.galvivo.auth.AuthImpl.INSTANCE.setInitialize(false);
		com.galvivo.authv4.provider.AuthV4ProviderAdapter.Companion.allLogout(result -> { });
	}

	/** A sign-in's answer. */
	public static class SignIn {
		public com.galvivo.ResultAPI result;
		public com.galvivo.AuthV4.PlayerInfo player;
	}

	/** Signs in with [type], the player choosing the account the provider already has on the gamer id page. */
	public SignIn signIn(com.galvivo.AuthV4.ProviderType type) throws InterruptedException {
		SignIn answer = new SignIn();
		com.galvivo.AuthV4.INSTANCE.signIn(type, (result, player) -> {
			answer.result = result;
			answer.player = player;
		});
		until(() -> {
			if (pageUrl() != null && pageUrl().endsWith("/authv4/view/gamer_id") && ShadowDialog.getLatestDialog().isShowing()) pageOpens("hive://gamerid?player=");
			return answer.result != null;
		});
		return answer;
	}

	public void stop() throws Exception {
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
		forgetFunnels();
	}

	/** A process sends each entry funnel step once: the tests after this one start as a new process would. */
	static void forgetFunnels() throws Exception {
		java.lang.reflect.Field used = com.galvivo.analytics.AnalyticsImpl.class.getDeclaredField("usedFunnels");
		used.setAccessible(true);
		((java.util.Set<?>) used.get(com.galvivo.analytics.AnalyticsImpl.INSTANCE)).clear();
	}

	/** Runs the main looper, and opens each screen the library starts, until [condition] holds (10 s at most). */
	public boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int step = 0; step < 500 && !condition.getAsBoolean(); step++) {
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
			answerLineLogin();
			openStartedScreens();
			endFinishedScreens();
			Thread.sleep(20);
			// The sandbox's clock stands still: it goes on with the real one (a retried call waits on it).
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
		}
		return condition.getAsBoolean();
	}

	private void openStartedScreens() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = Shadows.shadowOf(application).getNextStartedActivity()) != null) {
			String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
			if (name.equals(HiveUiActivity.class.getName())) {
				screens.add(Robolectric.buildActivity(HiveUiActivity.class, intent).setup());
			} else if (name.equals(HiveUiNonClearActivity.class.getName())) {
				screens.add(Robolectric.buildActivity(HiveUiNonClearActivity.class, intent).setup());
			} else if ("com.tencent.mm".equals(intent.getPackage())) {
				// WeChat answers the game's WXEntryActivity.
				Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wechat_user_id", "wechat-user")).setup();
			}
		}
	}

	/** LINE's login screen answers; the game's activity hands the answer to the library (its onActivityResult). */
	private void answerLineLogin() {
		ShadowActivity.IntentForResult login = Shadows.shadowOf(game).peekNextStartedActivityForResult();
		if (login == null || !LineLoginApi.ACTION_LOGIN.equals(login.intent.getAction())) return;
		Shadows.shadowOf(game).getNextStartedActivityForResult();
		HiveActivity.INSTANCE.onActivityResult(game, login.requestCode, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_USER_ID, "line-user"));
	}

	/** What the system does with a screen that finished: it ends it (its lifecycle's onDestroy). */
	private void endFinishedScreens() {
		for (ActivityController<? extends Activity> screen : screens) {
			Activity activity = screen.get();
			if (activity.isFinishing() && !activity.isDestroyed()) screen.pause().stop().destroy();
		}
	}

	/** AuthV4's set-up, the player passing its permission notice, accepting its agreement and pressing its notices' button. */
	public com.galvivo.ResultAPI setUpAuthV4() throws InterruptedException {
		return setUpAuthV4(true);
	}

	public com.galvivo.ResultAPI setUpAuthV4(boolean agree) throws InterruptedException {
		com.galvivo.ResultAPI[] setup = new com.galvivo.ResultAPI[1];
		com.galvivo.AuthV4.INSTANCE.setup((result, isAutoSignIn, did, providers) -> setup[0] = result);
		until(() -> {
			Activity screen = screen();
			android.view.View ok = screen == null || screen.isFinishing() ? null : screen.findViewById(com.galvivo.ui.R.id.hive_permission_dialog_main_button);
			if (ok != null) press(ok);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof com.galvivo.authv4.AuthV4AgreementDialog && dialog.isShowing()) {
				com.galvivo.authv4.AuthV4AgreementDialog agreement = (com.galvivo.authv4.AuthV4AgreementDialog) dialog;
				(agree ? agreement.getAgreeButton() : agreement.getDenyButton()).performClick();
			}
			if (dialog instanceof com.galvivo.auth.MaintenanceDialog && dialog.isShowing()) {
				((com.galvivo.auth.MaintenanceDialog) dialog).getButtons().get(0).performClick();
			}
			return setup[0] != null;
		});
		return setup[0];
	}

	/** Auth (v1)'s initialize, the player passing its permission notice and closing its agreement's page. */
	public com.galvivo.ResultAPI initializeAuth() throws InterruptedException {
		com.galvivo.ResultAPI[] initialize = new com.galvivo.ResultAPI[1];
		com.galvivo.Auth.INSTANCE.initialize((result, initResult) -> initialize[0] = result);
		until(() -> {
			Activity screen = screen();
			android.view.View ok = screen == null || screen.isFinishing() ? null : screen.findViewById(com.galvivo.ui.R.id.hive_permission_dialog_main_button);
			if (ok != null) press(ok);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof com.galvivo.auth.TermsDialog && dialog.isShowing()) ((com.galvivo.auth.TermsDialog) dialog).getCloseButton().performClick();
			return initialize[0] != null;
		});
		return initialize[0];
	}

	/** The player touches [view] (a button of the library's touch effect, or a plain one). */
	public static void press(android.view.View view) {
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The screen the library opened last. */
	public Activity screen() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/** The texts that [view] shows, with its children's. */
	public static String texts(android.view.View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof android.widget.TextView) out.append('"').append(((android.widget.TextView) view).getText()).append("\" ");
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
		}
		return out.toString();
	}

	/** What the screen opened last shows, or the dialog shown last. */
	public String shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) return dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView());
		Activity screen = screen();
		return screen == null ? "nothing" : screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView());
	}

	/** The web page of the dialog shown last. */
	public WebView page() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof com.galvivo.social.SocialDialog) return ((com.galvivo.social.SocialDialog) dialog).getWebView();
		WebView page = dialog == null ? null : dialog.findViewById(com.galvivo.ui.R.id.hive_authv4_webview);
		return page != null || dialog == null ? page : dialog.findViewById(com.galvivo.ui.R.id.social_HiveWebview);
	}

	/** On the member's login (or logout) page, if it shows: the member [uid] logs in, as the page answers. */
	public void memberPage(String uid) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof com.galvivo.social.SocialDialog && dialog.isShowing()) pageOpens("hive://close?data="
				+ android.net.Uri.encode("{\"error_code\":0,\"uid\":\"" + uid + "\",\"session_token\":\"member-token-" + uid + "\"}"));
	}

	/** The URL of the dialog's page (posted or loaded). */
	public String pageUrl() {
		WebView page = page();
		if (page == null) return null;
		return org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl();
	}

	/** The data posted to the dialog's page. */
	public String postedData() {
		return PostedPages.lastPostedTo(pageUrl());
	}

	/** The page opens [scheme], as its script would. */
	@SuppressWarnings("deprecation")
	public void pageOpens(String scheme) {
		WebView page = page();
		Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, scheme);
	}
}
