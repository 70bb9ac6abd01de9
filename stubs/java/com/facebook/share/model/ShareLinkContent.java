// Stand-in for the Facebook SDK (served only as AARs): a link to share.
package com.facebook.share.model;

import android.net.Uri;
import org.json.JSONObject;

public class ShareLinkContent extends ShareContent {
	private final Uri contentUrl;
	private final ShareHashtag hashtag;

	private ShareLinkContent(Uri contentUrl, ShareHashtag hashtag) {
		this.contentUrl = contentUrl;
		this.hashtag = hashtag;
	}

	@Override
	public JSONObject toJSON() throws Exception {
		return new JSONObject().put("type", "link").put("link", String.valueOf(contentUrl)).put("hashtag", hashtag == null ? null : hashtag.getHashtag());
	}

	public static class Builder {
		private Uri contentUrl;
		private ShareHashtag hashtag;

		public Builder setShareHashtag(ShareHashtag hashtag) {
			this.hashtag = hashtag;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(contentUrl, hashtag);
		}
	}
}
