package com.daldavel.module.push;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The push module's settings (registration ids, agreements), kept in a properties file of the app's files.
 */
public class PropertyUtil {
	static private PropertyUtil m_propertyUtil = null;

	static private Properties m_pros = new Properties();
	static private File m_profile = null;

	private final String PROPERTIY_FILE = "/push.properties";

	public synchronized static PropertyUtil getInstance(Context ctx) {
		if (m_propertyUtil == null) {
			m_propertyUtil = new PropertyUtil(ctx);
		}
		return m_propertyUtil;
	}

	private PropertyUtil(Context context) {
		m_profile = new File(context.getFilesDir().getPath() + PROPERTIY_FILE);
	}

	/**
	 * Merges the file's entries into memory; a missing file adds none.
	 */
	public synchronized static void loadProperty() {
		if (m_profile == null || !m_profile.exists()) return;

		try (FileInputStream input = new FileInputStream(m_profile)) {
			m_pros.load(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized static String getProperty(String key) {
		return m_pros.getProperty(key);
	}
}
