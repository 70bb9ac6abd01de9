// Stand-in for BaseGameUtils' GameHelper (Google sample code, not published), under the obfuscated
// names called, with a plain sign-in: the sign-in screen accepts the player at once, and once the
// player has signed in on this device, connecting on start signs in without a screen.
package com.google.b.a.a;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	static final String ACCOUNT = "player@example.com";
	static boolean signedInBefore;

	final GoogleApiClient client = new GoogleApiClient();
	GameHelperListener listener;
	boolean debug;

	public GameHelper(Activity activity, int clients) {
	}

	/** enableDebugLog */
	public void a(boolean enable) {
		debug = enable;
	}

	/** setup */
	public void a(GameHelperListener listener) {
		this.listener = listener;
	}

	/** onStart: connects, and signs in if the player has before. */
	public void a(Activity activity) {
		if (signedInBefore) {
			client.connect(ACCOUNT);
			listener.onSignInSucceeded();
		} else {
			listener.onSignInFailed();
		}
	}

	/** onStop */
	public void d() {
		client.disconnect();
	}

	/** onActivityResult: the stand-in's sign-in has no screen to answer. */
	public void a(int requestCode, int resultCode, Intent data) {
	}

	/** isSignedIn */
	public boolean c() {
		return client.isConnected();
	}

	/** getApiClient */
	public GoogleApiClient b() {
		return client;
	}

	/** signOut */
	public void e() {
		client.disconnect();
		signedInBefore = false;
	}

	/** beginUserInitiatedSignIn */
	public void f() {
		client.connect(ACCOUNT);
		signedInBefore = true;
		listener.onSignInSucceeded();
	}

	/** The player signed out from a Play Games screen: the connection is gone. */
	public void m() {
		client.disconnect();
	}
}
