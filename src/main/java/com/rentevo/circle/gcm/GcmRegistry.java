/*
 * Handles this device's push registration with Google Cloud Messaging and keeps its state in a
 * private preferences file. registerInBackground gets an id off the main thread, hands it to
 * GcmRegistrar and stores it with the app's versionCode. getRegistrationId returns that id only
 * while the versionCode is unchanged, so after an app update callers see an empty id and register
 * again. Separate boolean flags record whether the server has the id and whether toasts are
 * disabled.
 */
package com.rentevo.circle.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.rentevo.circle.core.EventTracker;
import com.rentevo.circle.util.CircleUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmRegistry {
	
	/**
	 * Created on the first background registration and reused by later ones.
	 */
	static GoogleCloudMessaging gcmClient;
	
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("com.rentevo.circle.gcm", Context.MODE_PRIVATE);
	}
	
	public static void sendToServerInBackground(final Context context, final String registrationId) {
		// The upload runs in doInBackground so the network call stays off the main thread; the
		// task's result is always null and onPostExecute adds nothing.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				GcmRegistrar.sendRegistrationId(context, registrationId);
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		};
		task.execute(null, null, null);
	}
	
	public static void setToastDisabled(Context context, boolean isDisabled) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("disableTost", isDisabled);
		// commit writes synchronously, so a read made right after this call sees the new value.
		editor.commit();
	}
	
	public static boolean isToastDisabled(Context context) {
		SharedPreferences sharedPrefs = getPrefs(context);
		return sharedPrefs.getBoolean("disableTost", false);
	}
	
	public static void setOnServer(Context context, boolean isOnServer) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("isOnServer", isOnServer);
		editor.commit();
	}
	
	public static boolean isRegisteredOnServer(Context context) {
		SharedPreferences sharedPrefs = getPrefs(context);
		// Reads false when the flag was never written.
		boolean isOnServer = sharedPrefs.getBoolean("isOnServer", false);
		CircleUtils.log("|GCM Is registered on server: " + isOnServer);
		return isOnServer;
	}
	
	public static void registerInBackground(final Context context, final String[] senderIds) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcmClient == null)
						gcmClient = GoogleCloudMessaging.getInstance(context);
					// register blocks on the network, which is why this runs in doInBackground.
					String regid = gcmClient.register(senderIds);
					msg = "Device registered, registration ID=" + regid;
					// These steps run only after register returns; an IOException skips sending,
					// saving and the event, and its message is logged instead.
					GcmRegistrar.sendRegistrationId(context, regid);
					saveRegistrationId(context, regid);
					EventTracker.getInstance().sendEvent(60, regid, 0, 0);
				} catch (IOException e) {
					msg = "Error :" + e.getMessage();
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute(String msg) {
				CircleUtils.log("|GCM ", msg);
			};
		};
		
		task.execute(null, null, null);
	}
	
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			CircleUtils.log("|GCM Registration not found.");
			return "";
		}
		// A missing stored version reads as Integer.MIN_VALUE, which does not match the app's
		// versionCode, so the id is treated as absent.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// Example: id saved under versionCode 7 and the app now at 8, so "" is returned and the
		// caller must register again.
		if (registeredVersion != currentVersion) {
			CircleUtils.log("|GCM App version changed.");
			return "";
		}
		return registrationId;
	}
	
	static void saveRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getPrefs(context);
		int appVersion = getAppVersion(context);
		CircleUtils.log("|GCM Saving regId on app version " + appVersion);
		Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		// Storing the version beside the id is what lets getRegistrationId drop the id after an
		// app update.
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}
	
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail, so the checked exception
			// is rethrown unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
}
