// Stand-in for the LINE SDK (not to be had): a LINE user's profile.
package com.linecorp.linesdk;

import android.net.Uri;

public class LineProfile {
	private final String userId;
	private final String displayName;

	public LineProfile(String userId, String displayName) {
		this.userId = userId;
		this.displayName = displayName;
	}

	public String getUserId() {
		return userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getPictureUrl() {
		return Uri.parse("https://profile.line.example/" + userId + ".png");
	}

	@Override
	public String toString() {
		return "LineProfile{userId=" + userId + ", displayName=" + displayName + "}";
	}
}
