// Stand-in for Play Games' SnapshotMetadataChange (not to be had), under the name called.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class d {
	public final Bitmap coverImage;
	public final String description;

	d(Bitmap coverImage, String description) {
		this.coverImage = coverImage;
		this.description = description;
	}
}
