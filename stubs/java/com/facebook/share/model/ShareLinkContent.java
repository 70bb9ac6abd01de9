// Stand-in for the Facebook SDK (served only as AARs): a link to share.
package com.facebook.share.model;

import android.net.Uri;
import org.json.JSONObject;

public class ShareLinkContent extends ShareContent {
	private final Uri contentUrl;

	private ShareLinkContent(Uri contentUrl) {
		this.contentUrl = contentUrl;
	}

	@Override
	public JSONObject toJSON() throws Exception {
		return new JSONObject().put("type", "link").put("link", String.valueOf(contentUrl));
	}

	public static class Builder {
		private Uri contentUrl;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(contentUrl);
		}
	}
}
