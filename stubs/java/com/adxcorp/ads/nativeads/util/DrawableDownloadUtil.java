// Stand-in for the ADX SDK's image downloader (vendor repository only): fetches each URL into a drawable, off the main thread.
package com.adxcorp.ads.nativeads.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DrawableDownloadUtil extends AsyncTask<HashMap<String, URL>, Void, HashMap<String, Drawable>> {
	private final DrawableDownloadListener mListener;

	public DrawableDownloadUtil(DrawableDownloadListener listener) {
		mListener = listener;
	}

	@Override
	protected HashMap<String, Drawable> doInBackground(HashMap<String, URL>... urlLists) {
		HashMap<String, Drawable> drawables = new HashMap<>();
		try {
			for (Map.Entry<String, URL> entry : urlLists[0].entrySet()) {
				InputStream in = entry.getValue().openStream();
				try {
					Drawable drawable = Drawable.createFromStream(in, entry.getKey());
					if (drawable == null) {
						return null;
					}
					drawables.put(entry.getKey(), drawable);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			return null;
		}
		return drawables;
	}

	@Override
	protected void onPostExecute(HashMap<String, Drawable> drawables) {
		if (drawables == null) {
			mListener.onDownloadFailure();
		} else {
			mListener.onDownloadSuccess(drawables);
		}
	}
}
