// Stand-in for the LINE SDK (not to be had): the LINE account of this device, while it is logged in.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineApiClient {
	public static String loggedInUserId;

	public LineApiResponse<LineCredential> verifyToken() {
		return loggedInUserId == null ? new LineApiResponse<>(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null)
				: new LineApiResponse<>(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken("line-token-" + loggedInUserId)));
	}

	public LineApiResponse<LineProfile> getProfile() {
		return loggedInUserId == null ? new LineApiResponse<>(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null)
				: new LineApiResponse<>(LineApiResponseCode.SUCCESS, new LineProfile(loggedInUserId, "LINE " + loggedInUserId));
	}

	public LineApiResponse<?> logout() {
		loggedInUserId = null;
		return new LineApiResponse<>(LineApiResponseCode.SUCCESS, null);
	}
}
