// Stand-in for the Facebook SDK (served only as AARs): a hashtag of a shared link.
package com.facebook.share.model;

public class ShareHashtag {
	private final String hashtag;

	private ShareHashtag(String hashtag) {
		this.hashtag = hashtag;
	}

	public String getHashtag() {
		return hashtag;
	}

	public static class Builder {
		private String hashtag;

		public Builder setHashtag(String hashtag) {
			this.hashtag = hashtag;
			return this;
		}

		public ShareHashtag build() {
			return new ShareHashtag(hashtag);
		}
	}
}
