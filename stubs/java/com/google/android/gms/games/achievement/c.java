// Stand-in for Play Games' Achievements.UpdateAchievementResult (not to be had), under the name
// called.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class c implements Result {
	final Status status;

	public c(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
}
