// Stand-in for the Facebook SDK (served only as AARs): photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	@Override
	public JSONObject toJSON() throws Exception {
		JSONObject json = new JSONObject().put("type", "photo").put("photos", photos.size());
		if (!photos.isEmpty() && photos.get(0).getBitmap() != null)
			json.put("width", photos.get(0).getBitmap().getWidth()).put("height", photos.get(0).getBitmap().getHeight());
		return json;
	}

	public static class Builder {
		private final List<SharePhoto> photos = new ArrayList<>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(photos);
		}
	}
}
