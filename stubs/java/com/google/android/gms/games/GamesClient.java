// Stand-in for Play Games services v2's GamesClient (not to be had).
package com.google.android.gms.games;

import android.view.View;
import com.google.android.gms.tasks.Task;

public class GamesClient {
	public Task<Void> setViewForPopups(View view) {
		return new Task<>(null, null);
	}
}
