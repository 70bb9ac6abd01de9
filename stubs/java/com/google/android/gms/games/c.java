// Stand-in for the Play Games services API (play-services-games, not to be had), under the
// obfuscated names the game calls: Games (c) with its snapshots (s), leaderboards (j) and
// achievements (g). It keeps saved games, scores and steps in memory for the signed-in player.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.d;
import com.google.android.gms.games.snapshot.k;

import java.util.HashMap;
import java.util.Map;

public class c {
	public static final Snapshots s = new Snapshots();
	public static final Leaderboards j = new Leaderboards();
	public static final Achievements g = new Achievements();

	/** The signed-in player's account name. */
	public static String c(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new SecurityException("Not signed in");
		}
		return client.getAccountName();
	}

	static Status ok() {
		return new Status(0, "OK");
	}

	public static class Snapshots {
		public final Map<String, byte[]> saved = new HashMap<String, byte[]>();
		final Map<String, Long> modified = new HashMap<String, Long>();

		/** Opens a saved game; 4000 (not found) when it is missing and create is false. */
		public PendingResult<k> a(GoogleApiClient client, String name, boolean create) {
			c(client);
			if (!saved.containsKey(name) && !create) {
				return new PendingResult<k>(new k(new Status(4000, "Snapshot not found"), null));
			}
			byte[] data = saved.containsKey(name) ? saved.get(name) : new byte[0];
			Long time = modified.get(name);
			return new PendingResult<k>(new k(ok(), new Snapshot(name, data, time != null ? time : 0)));
		}

		/** Commit and close: the written contents become the saved game. */
		public PendingResult<Status> a(GoogleApiClient client, Snapshot snapshot, d change) {
			c(client);
			saved.put(snapshot.name, snapshot.b().d());
			modified.put(snapshot.name, System.currentTimeMillis());
			return new PendingResult<Status>(ok());
		}

		/** Resolves a conflict with the snapshot chosen, which is saved. */
		public PendingResult<k> a(GoogleApiClient client, String conflictId, Snapshot snapshot) {
			a(client, snapshot, (d) null);
			return new PendingResult<k>(new k(ok(), snapshot));
		}

		/** The saved-games screen. */
		public Intent a(GoogleApiClient client, String title, boolean allowAdd, boolean allowDelete, int max) {
			return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title);
		}
	}

	public static class Leaderboards {
		public final Map<String, Long> scores = new HashMap<String, Long>();

		public PendingResult<com.google.android.gms.games.a.b_2> a(GoogleApiClient client, String leaderboardId, long score) {
			c(client);
			Long best = scores.get(leaderboardId);
			if (best == null || score > best) {
				scores.put(leaderboardId, score);
			}
			return new PendingResult<com.google.android.gms.games.a.b_2>(new com.google.android.gms.games.a.b_2(ok()));
		}

		public Intent a(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}
	}

	public static class Achievements {
		public final Map<String, Integer> steps = new HashMap<String, Integer>();

		public PendingResult<com.google.android.gms.games.achievement.c> a(GoogleApiClient client, String achievementId, int numSteps) {
			c(client);
			Integer now = steps.get(achievementId);
			if (now == null || numSteps > now) {
				steps.put(achievementId, numSteps);
			}
			return new PendingResult<com.google.android.gms.games.achievement.c>(new com.google.android.gms.games.achievement.c(ok()));
		}

		public Intent a(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}
}
