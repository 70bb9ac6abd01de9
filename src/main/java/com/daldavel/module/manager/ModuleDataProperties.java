package com.daldavel.module.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Static store of the module manager's data (analytics id, referrer, cookies, device id), kept in a private app
 * file. Every call does nothing until setContext has been called.
 */
public class ModuleDataProperties {

	private static Properties moduleDataProp = new Properties();

	private static String moduleDataPropName = "moduleData.props";

	private static Context context = null;

	public static void setContext(Context ctx) {
		if (context == null) {
			context = ctx.getApplicationContext();
		}
	}

	public static String getProperty(String key) {
		if (context == null) { return null; }
		return moduleDataProp.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		if (context != null) {
			moduleDataProp.setProperty(key, value);
		}
	}

	/**
	 * A missing file leaves the store as it is.
	 */
	public static void loadProperties() {
		if (context == null) return;

		try (FileInputStream fis = context.openFileInput(moduleDataPropName)) {
			moduleDataProp.load(fis);
		} catch (IOException ioe) {
		}
	}

	public static void storeProperties() {
		if (context == null) return;

		try (FileOutputStream fos = context.openFileOutput(moduleDataPropName, Context.MODE_PRIVATE)) {
			moduleDataProp.store(fos, null);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
