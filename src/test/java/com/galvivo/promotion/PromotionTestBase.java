package com.galvivo.promotion;

import android.app.Activity;
import android.app.Application;
import com.galvivo.Configuration;
import com.galvivo.auth.AuthImpl;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.standalone.HiveLifecycle;
import com.galvivo.ui.promotion.news.NewsV2Activity;
import com.prilerex.hiveprotocol.UrlManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import platform.PlatformServer;
import platform.PostedPages;
import platform.Screens;

/** The game's activity over a library that is initialized (v1), with the player 1001 signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public abstract class PromotionTestBase {
	protected PlatformServer server;
	protected Activity game;

	@Before
	public void signIn() throws Exception {
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Configuration.INSTANCE.setContext(game);
		AuthImpl.INSTANCE.setInitialize(true);
		HiveLifecycle.INSTANCE.onInitializeFinished();
		HiveLifecycle.HiveAccount account = new HiveLifecycle.HiveAccount();
		account.setVid("1001");
		account.setVidType("v1");
		HiveLifecycle.INSTANCE.onSignIn(account);
		// set-up's calls (once for each set-up that this process's sandbox has seen): the news screen's menus and
		// their banners
		int[] calls = {-1, 0};
		Screens.until(() -> {
			int now = server.received("promotion/api/dashboard/nav").size() + server.received("promotion/api/banner/list").size();
			calls[1] = now == calls[0] ? calls[1] + 1 : 0;
			calls[0] = now;
			return calls[1] >= 10 && NewsV2Activity.Companion.getDownloadBannerList().size() == 2;
		});
	}

	@After
	public void stop() {
		Screens.closeAll();
		HiveLifecycle.INSTANCE.onSignOut();
		AuthImpl.INSTANCE.setInitialize(false);
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}
}
