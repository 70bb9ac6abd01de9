/*
 * Receives a deep-link intent, saves its URI under "deferred_deeplink_info" in both the Property
 * store and this activity's private preferences, then starts the app's launcher activity. The
 * static helpers work through the most recently created instance, so until onCreate runs, reads
 * return null and writes do nothing.
 */
package com.galvivo.userengagement;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.galvivo.base.Property;

public class DeferredDeeplinkActivity extends Activity {
	/**
	 * Set in onCreate and never cleared; every static helper reaches preferences through it.
	 */
	private static Activity activity = null;

	public static String getSharedPreferencesData(final String key) {
		if (activity == null || TextUtils.isEmpty(key)){
			return null;
		}

		final SharedPreferences prefs = activity.getPreferences(MODE_PRIVATE);

		return prefs.getString(key, null);
	}

	public static void removeSharedPreferencesData(final String key) {
		if (activity == null || TextUtils.isEmpty(key)){
			return;
		}

		final SharedPreferences prefs = activity.getPreferences(MODE_PRIVATE);

		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		// commit writes synchronously, so a following read in the same onCreate sees the value.
		editor.commit();
	}

	public static void setSharedPreferencesData(final String key, final String value) {
		if (activity == null || TextUtils.isEmpty(key)){
			return;
		}

		final SharedPreferences prefs = activity.getPreferences(MODE_PRIVATE);

		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private void startLauncherActivity(){
		PackageManager pm = getPackageManager();
		startActivity(pm.getLaunchIntentForPackage(getPackageName()));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A ColorDrawable of 0 is fully transparent; if getActionBar returns null, the
			// exception is swallowed.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			getActionBar().hide();
		}catch (Exception e){}
		
		// Must precede the write below, which returns early while this is null.
		activity = this;
		try {
			final Intent intent = getIntent();
			// An intent without an action skips storage and only starts the launcher.
			if (intent == null || intent.getAction() == null) {
			} else {
				Uri uri = getIntent().getData(); // 넘어온값이 저장됨
				if (uri != null) {
					try {
						Property.Companion.getINSTANCE().setValue("deferred_deeplink_info", uri.toString(), Property.PropertySaveOption.SaveEmptyString);
						Property.Companion.getINSTANCE().writeProperties();

						setSharedPreferencesData("deferred_deeplink_info", uri.toString());
					} catch (Exception e) {
					}
					Log.d("ddl_debug", "DeferredDeeplink : " + Property.Companion.getINSTANCE().getValue("deferred_deeplink_info"));
					Log.d("ddl_debug", "DeferredDeeplink2 : " + getSharedPreferencesData("deferred_deeplink_info"));
				}
			}
		} catch (Exception e) {
		}
		
		// Runs whether or not a URI was stored.
		startLauncherActivity();
	}
}
