// Stand-in for the Facebook SDK (served only as AARs): the login, which signs in the stand-in graph's one
// user at once, with a new token each time, and answers on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private static int logins;
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccessToken token = new AccessToken("fb-token-" + (++logins), FacebookSdk.getApplicationId(), "10001");
		AccessToken.setCurrentAccessToken(token);
		FacebookCallback<LoginResult> callback = this.callback;
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new LoginResult(token)));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
