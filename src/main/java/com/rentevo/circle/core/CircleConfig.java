package com.rentevo.circle.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.rentevo.circle.CircleManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Circle's images, read from the assets as circle/<name>.png, and its preference files.
 */
public class CircleConfig {
	private static CircleConfig instance;

	public static CircleConfig getInstance() {
		if (instance == null) {
			instance = new CircleConfig();
		}
		return instance;
	}

	/**
	 * Uses the activity that CircleManager holds; a missing image gives null.
	 */
	public Drawable getDrawable(String name) {
		try {
			InputStream is = CircleManager.getInstance().getActivity().getAssets().open("circle/" + name + ".png");
			try {
				return Drawable.createFromStream(is, name);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public SharedPreferences getPrefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor(Context context, String name) {
		return getPrefs(context, name).edit();
	}

	/**
	 * Server pushes (the notice push) are on until the game turns them off.
	 */
	public boolean isPushEnabled(Context context) {
		return getPrefs(context, "circle").getBoolean("notice_push", true);
	}

	public void setNoticePushOn(Context context, boolean on) {
		getEditor(context, "circle").putBoolean("notice_push", on).commit();
	}
}
