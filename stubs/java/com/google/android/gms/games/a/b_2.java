// Stand-in for Play Games' Leaderboards.SubmitScoreResult (not to be had), under the name called.
package com.google.android.gms.games.a;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class b_2 implements Result {
	final Status status;

	public b_2(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
}
