package com.rentevo.circle.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.nexus2.cpi.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Circle's helpers: logging, device and network facts (the device ones come from DeviceInfo),
 * small files, dialogs and local pushes.
 */
public class CircleUtils {

	/** Writes only in debug mode, which circleConfig.conf leaves off. */
	public static void log(String msg) {
		log("Circle", msg);
	}

	public static void log(String tag, String msg) {
		if (CircleSettings.isDebugMode()) {
			Log.d(tag, msg);
		}
	}

	public static String getLocale() {
		return DeviceInfo.getLocale();
	}

	public static String getLocale(Context context) {
		return context.getResources().getConfiguration().locale.toString();
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/** The country code of the SIM the configuration reports; "0" when there is none. */
	public static String getMcc(Context context) {
		return String.valueOf(context.getResources().getConfiguration().mcc);
	}

	/** The country code of the network the phone is on; "0" when there is none. */
	public static String getNetworkMcc(Context context) {
		String code = getMccMnc(context);
		return code.length() > 4 ? code.substring(0, 3) : "0";
	}

	public static String getMccMnc(Context context) {
		return DeviceInfo.getNetworkOperatorCode(context);
	}

	public static String getUuid(Context context) {
		return DeviceInfo.getAndroidId(context);
	}

	public static String getDeviceId(Context context) {
		return DeviceInfo.getDeviceId2(context);
	}

	public static String getMacAddress(Context context) {
		return DeviceInfo.getMacAddress2(context);
	}

	public static String getPhoneNumber(Context context) {
		return DeviceInfo.getPhoneNumber(context);
	}

	public static String getPhoneModel() {
		return DeviceInfo.getDeviceModel();
	}

	public static String getOsVersion() {
		return DeviceInfo.getOsVersion();
	}

	public static String getTimeZone(Context context) {
		return DeviceInfo.getTimeZoneName(context);
	}

	/** "0" without a connected network, else the network's type name. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getTypeName() : "0";
	}

	/** -1 in airplane mode, -2 while roaming, else 0. */
	public static int getDeviceState(Context context) {
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
			return -1;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.isNetworkRoaming() ? -2 : 0;
	}

	/** The type of the connected network, or -1 without one. */
	public static int checkAvailability(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static boolean isClassAvailable(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** A local push shows its toast only while the game is in front. */
	public static boolean isLocalToastSuppressed(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
				if (p.processName.equals(context.getPackageName())) {
					return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static Dialog createDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).create();
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int getResourceId(Context context, String name, String type, String packageName) {
		return context.getResources().getIdentifier(name, type, packageName);
	}

	/** The whole asset, or null when it is missing. */
	public static byte[] readAsset(Context context, String name) {
		try {
			return readAll(context.getAssets().open(name));
		} catch (IOException e) {
			return null;
		}
	}

	/** A file of the app's private files, or null when it is missing. */
	public static byte[] readData(Context context, String name) {
		try {
			return readAll(context.openFileInput(name));
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeData(Context context, String name, byte[] data) {
		try {
			OutputStream os = context.openFileOutput(name, Context.MODE_PRIVATE);
			os.write(data);
			os.close();
		} catch (Exception e) {
			log("writeData " + name + ": " + e);
		}
	}

	/** Cancels the alarm that GLRenderer.setLocalPushNotification set with this id (and its flags, which tell PendingIntents apart). */
	public static void cancelLocalPush(Context context, int id) {
		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");
		intent.addCategory(context.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}
}
