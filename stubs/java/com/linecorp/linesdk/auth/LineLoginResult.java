// Stand-in for the LINE SDK (not to be had): the result of LINE's login screen.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
	private final LineApiResponseCode responseCode;
	private final LineCredential lineCredential;
	private final LineProfile lineProfile;

	public LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential, LineProfile lineProfile) {
		this.responseCode = responseCode;
		this.lineCredential = lineCredential;
		this.lineProfile = lineProfile;
	}

	public LineApiResponseCode getResponseCode() {
		return responseCode;
	}

	public LineCredential getLineCredential() {
		return lineCredential;
	}

	public LineProfile getLineProfile() {
		return lineProfile;
	}
}
