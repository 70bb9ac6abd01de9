// Stand-in for Google Sign-In (play-services-auth, not to be had): one Google account on the device,
// signed in by its client.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	/** The device's Google account. */
	public static final String ACCOUNT_ID = "100000000000000000001";

	static GoogleSignInAccount account;

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return account;
	}

	public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
		return account != null;
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		return account != null ? new Task<>(account, null) : new Task<>(null, new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED));
	}
}
