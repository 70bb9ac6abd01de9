/*
 * Keeps in-app purchase state, such as the selected market and the fields of a pending purchase
 * transaction, in an in-memory Properties map, and saves it to an app-private file whose name
 * depends on the server state. setStaging must run before loadProperties and storeProperties,
 * because both read the static file name at the moment they are called. getProperty, setProperty
 * and removeProperty touch only the map, so changes reach the file only when storeProperties runs.
 * Failures while loading or storing are logged as warnings and leave the map unchanged.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class HiveIAPProperties {
	public static final Logger logger = LoggerGroup.createLogger("HiveIAP");
    /**
     * Shared instance that getInstance creates on its first call; the constructor is public, so
     * other instances can also be built.
     */
    public static volatile HiveIAPProperties mInstance;
    
    public static final String LIVE_HIVEIAP_PROPERTIES = "hiveiap.props";
    public static final String DEV_HIVEIAP_PROPERTIES = "dev-hiveiap.props";
    public static final String SANDBOX_HIVEIAP_PROPERTIES = "sandbox-hiveiap.props";
    public static final String STAGING_HIVEIAP_PROPERTIES = "test-hiveiap.props";
    /**
     * File name used by loadProperties and storeProperties; it starts as the live file and
     * setStaging replaces it, so changing it after a load makes the next store write to a
     * different file.
     */
    public static String TARGET_HIVEIAP_PROPERTIES = "hiveiap.props";
    
   // Selected MarketCode
    public static final String SELECTED_MARKET_PROPERTY = "selected_market";
    /**
     * Market codes are kept as the decimal strings "1" to "4" so they can be stored directly as
     * property values.
     */
    public static final String SELECTED_MARKET_VALUE_APPLE_APPSTORE = String.valueOf(1);
    public static final String SELECTED_MARKET_VALUE_GOOGLE_PLAYSTORE = String.valueOf(2);
    public static final String SELECTED_MARKET_VALUE_DALDAVEL_LEBI = String.valueOf(3);
    public static final String SELECTED_MARKET_VALUE_LOCAL_ONESTORE = String.valueOf(4);

	// Purchase Transaction
    public static final String PURCHASE_TRANSACTION_PROPERTY = "purchase_transaction";
    public static final String PURCHASE_TRANSACTION_LEBI_TRADENO_PROPERTY = "purchase_transaction_lebi_tradeno";
    public static final String PURCHASE_TRANSACTION_LEBI_ADDITIONAL_INFO_PROPERTY = "purchase_transaction_lebi_additional_info";
    public static final String PURCHASE_TRANSACTION_PID_PROPERTY = "purchase_transaction_game_pid";
    
    public static final String PURCHASE_TRANSACTION_ONESTORE_RESPONSE_PROPERTY = "purchase_transaction_onestore_response";
    public static final String PURCHASE_TRANSACTION_ONESTORE_ADDITIONAL_INFO_PROPERTY = "purchase_transaction_onestore_additional_info";
    public static final String PURCHASE_TRANSACTION_VALUE_NONE = "purchase_transaction_none";
    /**
     * Transaction values reuse the market codes, so a stored transaction value is the same string
     * as the code of its market, e.g. "2" for the Google Play store.
     */
    public static final String PURCHASE_TRANSACTION_VALUE_APPLE_APPSTORE = SELECTED_MARKET_VALUE_APPLE_APPSTORE;
    public static final String PURCHASE_TRANSACTION_VALUE_GOOGLE_PLAYSTORE = SELECTED_MARKET_VALUE_GOOGLE_PLAYSTORE;
    public static final String PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI = SELECTED_MARKET_VALUE_DALDAVEL_LEBI;
    public static final String PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE = SELECTED_MARKET_VALUE_LOCAL_ONESTORE;
    
	public Context context;
	public Properties prop = null;


    /**
     * Only the first call creates the instance, from the application context; later calls ignore
     * the context they are given.
     */
    public static HiveIAPProperties getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HiveIAPProperties(context.getApplicationContext());
        }
        return mInstance;
    }
    
    /**
     * Any state other than sandbox, staging or dev falls to the default and selects hiveiap.props;
     * for example, STAGING_SERVER selects test-hiveiap.props.
     */
    public static void setStaging( ModuleManager.SERVER_STATE targetServer) {
        switch(targetServer) {
            case SANDBOX_SERVER:
            	TARGET_HIVEIAP_PROPERTIES = SANDBOX_HIVEIAP_PROPERTIES;
            	break;
            case STAGING_SERVER:
            	TARGET_HIVEIAP_PROPERTIES = STAGING_HIVEIAP_PROPERTIES;
                break;
            case DEV_SERVER:
            	TARGET_HIVEIAP_PROPERTIES = DEV_HIVEIAP_PROPERTIES;
            	break;
            default:
            	TARGET_HIVEIAP_PROPERTIES = LIVE_HIVEIAP_PROPERTIES;
            	break;
        }
    }
	public HiveIAPProperties(Context context) {
		logger.v("[HiveIAP] create HiveIAPProperties");

		// Keeps the application context, which lives as long as the process, instead of the
		// context the caller passed in.
		this.context = context.getApplicationContext();
		prop = new Properties();
	}

	public String getProperty(String name) {
		// Properties.getProperty returns null when the key is absent.
		String value = prop.getProperty(name);
		logger.d("[HiveIAP][getProperty]" + "name=" + name + ", value=" + value);
		return value;
	}

	/**
	 * Properties.load adds or overwrites keys from the file but keeps keys the file lacks; a
	 * missing file, as on first run, only logs a warning.
	 */
	public void loadProperties() {
		FileInputStream fis = null;
		try {
			fis = this.context.openFileInput(TARGET_HIVEIAP_PROPERTIES);
			prop.load(fis);
		} catch (FileNotFoundException e) {
			logger.w("[HiveIAP][loadProperties] FileNotFoundException " + e.toString());
		} catch (IOException e) {
			logger.w("[HiveIAP][loadProperties] IOException " + e.toString());
		} catch (Exception e) {
			logger.w("[HiveIAP][loadProperties] Exception " + e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		logger.d("[HiveIAP][loadProperties]" + prop.toString());
	}

	public void removeProperty(String name) {
		logger.d("[HiveIAP][removeProperty] " + name);
		prop.remove(name);
	}

	public void setProperty(String name, String value) {
		logger.d("[HiveIAP][setProperty]" + "name=" + name + ", value=" + value);
		// Null or empty values are stored as "", because Properties is a Hashtable and rejects
		// null values; getProperty then returns "" rather than null.
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		prop.setProperty(name, value);
	}

	public synchronized void storeProperties() {
		logger.d("[HiveIAP] [storeProperties]" + prop.toString());
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE truncates the file, and store writes the whole map, so keys removed in
			// memory are also gone from the file; errors while closing are ignored.
			fos = this.context.openFileOutput(TARGET_HIVEIAP_PROPERTIES, Context.MODE_PRIVATE);
			prop.store(fos, null);
		} catch (FileNotFoundException e) {
			logger.w("[HiveIAP][storeProperties] FileNotFoundException " + e.toString());
		} catch (IOException e) {
			logger.w("[HiveIAP][storeProperties] IOException " + e.toString());
		} catch (Exception e) {
			logger.w("[HiveIAP][storeProperties] Exception " + e.toString());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
