package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.authv4.provider.AuthV4ProviderGoogle;
import com.galvivo.game.provider.GameV4ProviderAdapter;
import com.galvivo.game.provider.GameV4ProviderGoogle;
import com.google.android.gms.games.Games;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import platform.AuthHost;
import platform.PostedPages;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public class GameV4Test {
	private static final GameV4.ProviderType GOOGLE = GameV4.ProviderType.GOOGLE;
	private AuthHost host;

	@Before
	public void setUp() throws Exception {
		// The game hands in the Google providers; the host signs out the Google account another test left.
		AuthV4ProviderAdapter.Companion.setExtAuthV4Provider(AuthV4.ProviderType.GOOGLE, AuthV4ProviderGoogle.INSTANCE);
		GameV4ProviderAdapter.Companion.setExtGameProvider(GOOGLE, GameV4ProviderGoogle.INSTANCE);
		host = new AuthHost();
		Games.unlocked.clear();
		Games.steps.clear();
		Games.scores.clear();
		// The device has Google Play services.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(host.game.getPackageManager()).installPackage(playServices);
		assertTrue(host.setUpAuthV4().isSuccess());
	}

	@After
	public void tearDown() throws Exception {
		AuthV4ProviderAdapter.Companion.setExtAuthV4Provider(AuthV4.ProviderType.GOOGLE, null);
		GameV4ProviderAdapter.Companion.setExtGameProvider(GOOGLE, null);
		host.stop();
	}

	@Test
	public void achievementsAndLeaderboardsOfTheGooglePlayer() throws Exception {
		AuthHost.SignIn google = host.signIn(AuthV4.ProviderType.GOOGLE);
		assertTrue(String.valueOf(google.result), google.result.isSuccess());
		assertTrue(GameV4.INSTANCE.isConnected(GOOGLE));

		ResultAPI[] result = new ResultAPI[3];
		GameV4.INSTANCE.achievementsUnlock(GOOGLE, "first_win", r -> result[0] = r);
		GameV4.INSTANCE.achievementsIncrement(GOOGLE, "collector", 3, r -> result[1] = r);
		GameV4.INSTANCE.leaderboardsSubmitScore(GOOGLE, "power", 1200L, r -> result[2] = r);
		host.until(() -> result[0] != null && result[1] != null && result[2] != null);
		for (ResultAPI r : result) assertTrue(r.isSuccess());
		assertTrue(Games.unlocked.contains("first_win"));
		assertEquals(3, (int) Games.steps.get("collector"));
		assertEquals(1200L, (long) Games.scores.get("power"));

		ResultAPI[] shown = new ResultAPI[1];
		GameV4.INSTANCE.showAchievements(GOOGLE, r -> shown[0] = r);
		ShadowActivity game = shadowOf(host.game);
		ShadowActivity.IntentForResult screen = game.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
		// The player closes Play Games' screen; the game hands its answer to the library.
		HiveActivity.INSTANCE.onActivityResult(host.game, screen.requestCode, Activity.RESULT_CANCELED, null);
		host.until(() -> shown[0] != null);
		assertTrue(shown[0].isSuccess());
	}

	@Test
	public void withoutTheGooglePlayerNothingIsKept() throws Exception {
		assertFalse(GameV4.INSTANCE.isConnected(GOOGLE));
		ResultAPI[] result = new ResultAPI[1];
		GameV4.INSTANCE.achievementsUnlock(GOOGLE, "never", r -> result[0] = r);
		host.until(() -> result[0] != null);
		assertEquals(ResultAPI.Code.AuthV4GoogleNeedSignIn, result[0].getCode());
		assertFalse(Games.unlocked.contains("never"));
	}
}
