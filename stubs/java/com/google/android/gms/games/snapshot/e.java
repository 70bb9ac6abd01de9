// Stand-in for Play Games' SnapshotMetadataChange.Builder (not to be had), under the names called.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class e {
	Bitmap coverImage;
	String description;

	public e a(Bitmap image) {
		coverImage = image;
		return this;
	}

	public e a(String text) {
		description = text;
		return this;
	}

	public d a() {
		return new d(coverImage, description);
	}
}
