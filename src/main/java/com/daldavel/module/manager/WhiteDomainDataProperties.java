/*
 * Keeps domain data in a static Properties table mirrored to the app-private file
 * whiteDomainData.props. setContext must be called first: without it getProperty returns null and
 * setProperty, loadProperties and storeProperties do nothing, though removeProperties still edits
 * memory. loadProperties merges the file into the table, and storeProperties rewrites the file
 * from it. Values come back exactly as stored, with no parsing or range checks.
 */
package com.daldavel.module.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class WhiteDomainDataProperties {

    /**
     * White domain data properties.
     */
    private static Properties whiteDomainDataProp = new Properties();

    /**
     * Internal properties file name
     */
    private static String whiteDomainDataPropName = "whiteDomainData.props";

    /**
     * The only key constant declared here; the table itself accepts any key string.
     */
    public static final String MODULE_DATA_WHITE_LIST_DOMAIN = "whitelist_domain";

    private static Context context = null;

    public static String getProperty(String key)
    {
        if(context == null) { return null; }
        return whiteDomainDataProp.getProperty(key);
    }

    public static void loadProperties() {
        if(context == null) return;

        FileInputStream fis = null;
        try {
            fis = context.openFileInput(whiteDomainDataPropName);
            whiteDomainDataProp.load(fis);
        } catch (FileNotFoundException fnfe) {
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(whiteDomainDataPropName, Context.MODE_PRIVATE);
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

    public static void removeProperties(String key)
    {
        // Works even before setContext and changes only memory until storeProperties runs.
        whiteDomainDataProp.remove(key);
    }

    public static void setContext(Context ctx) {
        if (context == null) {
            // Only the first call takes effect; keeping the application context avoids holding on
            // to an Activity.
            context = ctx.getApplicationContext();
        }
    }

    public static void setProperty(String key, String value)
    {
        if(context != null)
        {
            whiteDomainDataProp.setProperty(key, value);
        }
    }

    public static void storeProperties()
    {
        if(context == null) { return; }

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE truncates the file, so afterwards it holds exactly the in-memory table.
            fos = context.openFileOutput(whiteDomainDataPropName, Context.MODE_PRIVATE);
            whiteDomainDataProp.store(fos, null);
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
