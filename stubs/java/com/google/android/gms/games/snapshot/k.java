// Stand-in for Play Games' Snapshots.OpenSnapshotResult (not to be had), under the names called:
// a() the snapshot, b() the conflict id, c() the conflicting snapshot. The stand-in keeps one copy
// of each saved game, so it has no conflicts.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class k implements Result {
	final Status status;
	final Snapshot snapshot;

	public k(Status status, Snapshot snapshot) {
		this.status = status;
		this.snapshot = snapshot;
	}

	public Status getStatus() {
		return status;
	}

	public Snapshot a() {
		return snapshot;
	}

	public String b() {
		return null;
	}

	public Snapshot c() {
		return null;
	}
}
