// Stand-in for the LINE SDK (not to be had): an access token of LINE.
package com.linecorp.linesdk;

public class LineAccessToken {
	private final String tokenString;

	public LineAccessToken(String tokenString) {
		this.tokenString = tokenString;
	}

	public String getTokenString() {
		return tokenString;
	}
}
