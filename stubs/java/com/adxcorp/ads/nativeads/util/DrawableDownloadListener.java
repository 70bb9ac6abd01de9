// Stand-in for the ADX SDK's image download listener (vendor repository only).
package com.adxcorp.ads.nativeads.util;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public interface DrawableDownloadListener {
	void onDownloadSuccess(HashMap<String, Drawable> imageDrawableList);
	void onDownloadFailure();
}
