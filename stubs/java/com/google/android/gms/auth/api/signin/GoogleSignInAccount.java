// Stand-in for Google Sign-In's account (play-services-auth, not to be had).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
	private final String id;

	public GoogleSignInAccount(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return "id-token-" + id;
	}

	public String getServerAuthCode() {
		return "auth-code-" + id;
	}

	public String getDisplayName() {
		return "Player " + id;
	}

	public Uri getPhotoUrl() {
		return Uri.parse("https://photo.example/" + id + ".png");
	}
}
