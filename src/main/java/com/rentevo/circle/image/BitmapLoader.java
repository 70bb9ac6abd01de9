package com.rentevo.circle.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.circle.util.CircleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a push message's image and scales it to the size the notification shows; the result is
 * mutable, as the notification code requires. Runs on the caller's (background) thread.
 */
public class BitmapLoader {
	private static BitmapLoader instance;

	public static BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

	/** Null when the image can't be fetched or decoded. */
	public Bitmap loadBitmap(String url, int width, int height) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap == null) {
				return null;
			}
			return Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		} catch (IOException e) {
			CircleUtils.log("loadBitmap " + url + ": " + e);
			return null;
		}
	}
}
