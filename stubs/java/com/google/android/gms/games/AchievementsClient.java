// Stand-in for Play Games services v2's achievements (not to be had), kept in Games.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
	public void unlock(String id) {
		Games.unlocked.add(id);
	}

	public Task<Void> unlockImmediate(String id) {
		unlock(id);
		return new Task<>(null, null);
	}

	public void reveal(String id) {
		Games.revealed.add(id);
	}

	public Task<Void> revealImmediate(String id) {
		reveal(id);
		return new Task<>(null, null);
	}

	public void increment(String id, int value) {
		Games.steps.merge(id, value, Integer::sum);
	}

	public Task<Boolean> incrementImmediate(String id, int value) {
		increment(id, value);
		return new Task<>(false, null);
	}

	public Task<Intent> getAchievementsIntent() {
		return new Task<>(Games.screen("ACHIEVEMENTS"), null);
	}
}
