/*
 * Keeps per-feature network timeout values in a static Properties table mirrored to an app-private
 * file. setContext must run first: until then getProperty returns null and setProperty,
 * loadProperties and storeProperties do nothing. loadProperties merges the file into the table,
 * creating an empty file when none exists. setProperty and removeProperties change only memory,
 * and storeProperties rewrites the whole file from the table. getProperty never hands back a
 * number below NetworkTimeChecker.MIN_TIME_TO_WAIT.
 */
package com.daldavel.module.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class NetworkTimeoutProperties {

    /**
     * Http timeOut setting properties.
     */
    private static Properties networkProp = new Properties();

    /**
     * Internal properties file name
     */
    private static String networkPropName = "networktimeout.props";

    /**
     * Key names for entries in this table; no code in this class reads or writes them by name.
     */
    public static final String USER_ACQUISITION_NETWORK_REQUEST = "ua_rq";
    public static final String USER_ENGAGEMENT_NETWORK_REQUEST = "ue_rq";
    public static final String MERCURY_NETWORK_REQUEST = "mercury_rq";
    public static final String MERCURY_NETWORK_WEBVIEW = "mercury_wb";

    public static final String LOGIN_CENTER_NETWORK_REQUEST = "logincenter_rq";
    public static final String LOGIN_CENTER_NETWORK_WEBVIEW = "logincenter_wb";
    public static final String PEPPERMINT_NETWORK_REQUEST = "peppermint_rq";
    public static final String PEPPERMINT_NETWORK_WEBVIEW = "peppermint_wb";
    public static final String ACTIVE_USER_NETWORK_REQUEST = "activeuser_rq";
    public static final String ACTIVE_USER_NETWORK_WEBVIEW = "activeuser_wb";
    public static final String PUSH_NETWORK_REQUEST = "push_rq";

    private static Context context = null;

    public static String getProperty(String key) {
        if (context == null) return null;

        String property = null;
        try {
            String value = networkProp.getProperty(key);
            // A missing key gives a null value whose parse throws, and a non-integer value throws
            // too; both land in the catch and return null. A stored "3000" with the default floor
            // of 5000 returns "5000".
            if(Integer.parseInt(value) < NetworkTimeChecker.MIN_TIME_TO_WAIT)
                return Integer.toString((int)NetworkTimeChecker.MIN_TIME_TO_WAIT);
            property = value;
        } catch(Exception e) {

        }

        return property;
    }

    public static void loadProperties() {
        if(context == null) return;

        FileInputStream fis = null;
        try {
            fis = context.openFileInput(networkPropName);
            networkProp.load(fis);
        } catch (FileNotFoundException fnfe) {
            // No file yet: opening it for output and closing it at once leaves an empty file for
            // later loads, and the table keeps whatever it already held.
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(networkPropName, Context.MODE_PRIVATE);
                if(fos == null) {
                    return;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException ioe) {
                    // IOException on fos.close()
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                // IOException on fis.close();
            }
        }
    }

    public static void removeProperties(String key) {
        // Works even before setContext, and affects the file only once storeProperties runs.
        networkProp.remove(key);
    }

    public static void setContext(Context ctx) {
        if (context == null) {
            // Only the first call takes effect, and the application context is held rather than
            // the one passed in, so no Activity is retained.
            context = ctx.getApplicationContext();
        }
    }

    public static void setProperty(String key, String value) {
        if (context != null) {
            networkProp.setProperty(key, value);
        }
    }

    public static void storeProperties() {
        if (context == null) return;

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces the file's contents, so entries removed from memory disappear
            // from disk here.
            fos = context.openFileOutput(networkPropName, Context.MODE_PRIVATE);
            networkProp.store(fos, null);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException ioe) {
                // IOException on fos.close()
            }
        }
    }
}
