// Stand-in for Google Sign-In's client (play-services-auth, not to be had): the device's Google account
// (GoogleSignIn.ACCOUNT_ID, or the one the setting "hive.standin.google" names) signs in at once, silently;
// sign-out forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignIn.account = new GoogleSignInAccount(System.getProperty("hive.standin.google", GoogleSignIn.ACCOUNT_ID));
		return new Task<>(GoogleSignIn.account, null);
	}

	public Task<Void> signOut() {
		GoogleSignIn.account = null;
		return new Task<>(null, null);
	}
}
