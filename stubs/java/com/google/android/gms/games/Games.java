// Stand-in for Play Games services v2 (play-services-games, not to be had): the clients of the signed-in
// Google account, keeping achievements and scores in memory.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games {
	public static final Set<String> unlocked = new HashSet<>();
	public static final Set<String> revealed = new HashSet<>();
	public static final Map<String, Integer> steps = new HashMap<>();
	public static final Map<String, Long> scores = new HashMap<>();

	public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
		return new LeaderboardsClient();
	}

	public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
		return new GamesClient();
	}

	public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
		return new PlayersClient(account);
	}

	static Intent screen(String name) {
		return new Intent("com.google.android.gms.games.SHOW_" + name);
	}
}
