package com.daldavel.module.activeuser;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Static store of the active-user module (agreement, referrer, permission check), kept in a private app file;
 * the device id has a file of its own.
 */
public class ActiveUserProperties {

	private static Properties activeUserProp = new Properties();

	private static String activeUserPropName = "activeUser.props";

	private static String activeUserDIDPropName = "activeUserDID.props";

	public static String getProperty(String key) {
		return activeUserProp.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		activeUserProp.setProperty(key, value);
	}

	public static void loadProperties(Context context) {
		load(context, activeUserPropName, activeUserProp);
	}

	public static void storeProperties(Context context) {
		try (FileOutputStream fos = context.openFileOutput(activeUserPropName, Context.MODE_PRIVATE)) {
			activeUserProp.store(fos, null);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public static String getDIDProperty(Context context, String key) {
		Properties didProp = new Properties();
		load(context, activeUserDIDPropName, didProp);
		return didProp.getProperty(key);
	}

	/**
	 * A missing file leaves the store as it is.
	 */
	private static void load(Context context, String name, Properties prop) {
		try (FileInputStream fis = context.openFileInput(name)) {
			prop.load(fis);
		} catch (IOException ioe) {
		}
	}
}
