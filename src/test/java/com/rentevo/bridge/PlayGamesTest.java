package com.rentevo.bridge;

import android.Manifest;
import android.content.pm.PackageManager;

import GLRenderer.EngineStandIn;

import com.google.android.gms.games.c;
import com.rentevo.monster.global.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	@Test
	public void signInScoresAchievementsAndSavedGamesReachPlayGamesAndTheEngineHearsBack() throws Exception {
		// a new process, as the game's onDestroy ends its own: no Play Games helper of an earlier start
		BridgeMain.mHelper = null;
		AppStart.start();
		BridgeMain game = BridgeMain.context;
		EngineStandIn.calls.clear();

		// never signed in on this device: the start does not sign in
		BridgeMain.OnGoogleStart();
		assertTrue(AppStart.until(() -> EngineStandIn.calls.contains("BridgeMain.GoogleLoginCallBack(false)")));
		assertFalse(BridgeMain.GetIsLogin());
		assertNull(BridgeMain.GetUserEmail());

		// signing in asks for the accounts permission first; the player grants it
		BridgeMain.SetGoogleLogIn();
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		game.onRequestPermissionsResult(1, new String[] { Manifest.permission.GET_ACCOUNTS }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(AppStart.until(() -> EngineStandIn.calls.contains("BridgeMain.GoogleLoginCallBack(true)")));
		assertTrue(BridgeMain.GetIsLogin());
		assertEquals("player@example.com", BridgeMain.GetUserEmail());

		EngineStandIn.calls.clear();
		BridgeMain.SetLeaderboardScore(2, 1200);
		BridgeMain.SetAchievementStep(1, 40);
		BridgeMain.SetLeaderboardScore(0, -1);
		assertTrue(AppStart.until(() -> Collections.frequency(new ArrayList<String>(EngineStandIn.calls), "BridgeMain.SetGoogleServiceNextSetp(true)") == 2));
		assertEquals(Long.valueOf(1200), c.j.scores.get("leaderboard_arena_ranking"));
		assertEquals(Integer.valueOf(40), c.g.steps.get("achievement_the_fighter"));
		assertFalse(c.j.scores.containsKey("leaderboard_attack_ranking"));

		BridgeMain.ShowLeaderboard();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());

		// a saved game is kept under the player's name and slot, and comes back to the engine; the
		// engine has told its screen size, which the cover image takes
		GLRenderer.GLRenderer.GetDeviceWidth(480);
		BridgeMain.SavedGameToSnapshot("level=12".getBytes(), "slot1");
		assertTrue(AppStart.until(() -> c.s.saved.containsKey("player-slot1")));
		assertArrayEquals("level=12".getBytes(), c.s.saved.get("player-slot1"));
		BridgeMain.LoadGameFromSnapshot("slot1");
		assertTrue(AppStart.until(() -> EngineStandIn.calls.contains("BridgeMain.LoadFromSnapshotCallBack(level=12)")));

		// signing out is remembered: the next start does not sign in
		EngineStandIn.calls.clear();
		BridgeMain.SetGoogleLogOut();
		assertTrue(AppStart.until(() -> EngineStandIn.calls.contains("BridgeMain.GoogleLoginCallBack(false)")));
		assertFalse(BridgeMain.GetIsLogin());
		EngineStandIn.calls.clear();
		BridgeMain.OnGoogleStart();
		assertTrue(AppStart.until(() -> EngineStandIn.calls.contains("BridgeMain.GoogleLoginCallBack(false)")));
		assertFalse(BridgeMain.GetIsLogin());
	}
}
