// Stand-in for the LINE SDK (not to be had): LINE's login screen. Its intent is the screen; the result
// the screen gives back (an intent with the extra "line_user_id") is the LINE account that logged in, and
// LineApiClient remembers it; a result without one is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {
	public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
	public static final String EXTRA_USER_ID = "line_user_id";

	public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
		return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId);
	}

	public static LineLoginResult getLoginResultFromIntent(Intent intent) {
		String userId = intent == null ? null : intent.getStringExtra(EXTRA_USER_ID);
		if (userId == null) return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
		LineApiClient.loggedInUserId = userId;
		return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken("line-token-" + userId)),
				new LineProfile(userId, "LINE " + userId));
	}
}
