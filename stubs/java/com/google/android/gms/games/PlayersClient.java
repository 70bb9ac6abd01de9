// Stand-in for Play Games services v2's PlayersClient (not to be had): the Google account's player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
	private final GoogleSignInAccount account;

	PlayersClient(GoogleSignInAccount account) {
		this.account = account;
	}

	public Task<String> getCurrentPlayerId() {
		return new Task<>("g" + account.getId(), null);
	}
}
