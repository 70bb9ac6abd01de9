// Stand-in for the Facebook SDK (served only as AARs): a dialog of the Facebook app. show() opens it for a
// result; when the activity's result comes back through the CallbackManager, RESULT_OK (the user
// confirmed) adds the content to the stand-in's graph and answers success, any other result cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

abstract class FacebookDialog<CONTENT extends ShareContent, RESULT> {
	private final Activity activity;
	private final int requestCode;
	private FacebookCallback<RESULT> callback;
	private CONTENT content;

	FacebookDialog(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
		this.callback = callback;
		callbackManager.registerCallback(requestCode, (resultCode, data) -> {
			if (resultCode != Activity.RESULT_OK) {
				this.callback.onCancel();
				return true;
			}
			AccessToken token = AccessToken.getCurrentAccessToken();
			try {
				if (token == null) throw new FacebookException("not logged in");
				this.callback.onSuccess(confirm(token.getUserId(), content, data));
			} catch (FacebookException e) {
				this.callback.onError(e);
			} catch (Exception e) {
				this.callback.onError(new FacebookException(e.toString()));
			}
			return true;
		});
	}

	public void show(CONTENT content) {
		this.content = content;
		activity.startActivityForResult(new Intent("com.facebook.dialog." + getClass().getSimpleName()), requestCode);
	}

	/** What the dialog adds to the graph once the user confirms it, and its result. */
	abstract RESULT confirm(String userId, CONTENT content, Intent data) throws Exception;
}
