// Stand-in for Play Games services v2's leaderboards (not to be had): the best score of each board, kept in Games.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
	public void submitScore(String id, long score) {
		Games.scores.merge(id, score, Math::max);
	}

	public Task<Long> submitScoreImmediate(String id, long score) {
		submitScore(id, score);
		return new Task<>(Games.scores.get(id), null);
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return new Task<>(Games.screen("LEADERBOARDS"), null);
	}
}
