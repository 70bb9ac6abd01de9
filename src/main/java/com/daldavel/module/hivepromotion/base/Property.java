/*
 * Stores string key/value settings in an encrypted file in the app's files directory, one file per
 * promotion zone, loading it lazily on first access and again whenever Configuration's zone
 * changes. Each getter, setValue and writeProperties first runs checkZoneAndLoad, which reads and
 * decrypts the file through loadProperties; writeProperties encrypts and saves the in-memory
 * Properties. Configuration's context must be set before any load, write or delete, or they return
 * false. Public methods are synchronized, so callers sharing the getInstance singleton serialize
 * their access.
 */
package com.daldavel.module.hivepromotion.base;

import android.content.Context;

import com.daldavel.module.hivepromotion.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

public class Property {
    public static final Property propertiesInstance = new Property();
    public static final String COMMON_DATA = "Hivev2Prop.dat";

	public String propertiesFileName = Property.COMMON_DATA;
    public Properties properties = new Properties();
    /**
     * True only after a file was found, read and decrypted; every failing path in loadProperties
     * resets it to false.
     */
    public Boolean isLoaded = false;
    public Boolean isAutoLoad = true;
    public Boolean isAutosave = false;
    public Boolean isPrefixFileName = true;

    public Configuration.ZoneType lastZoneType;

    /**
     * Returns false without loading when auto-load is off; otherwise reloads only if the zone
     * differs from the one recorded at the last load attempt. Because loadProperties records the
     * zone before checking the file, a missing file for the current zone is not retried until the
     * zone changes or deletePropertyFile clears lastZoneType.
     */
    private Boolean checkZoneAndLoad(){
        if(!isAutoLoad){
            return false;
        }

        Configuration.ZoneType zoneType = Configuration.getZone();

        if(lastZoneType != zoneType){
            return loadProperties();
        }

        return true;
    }

	public Property() {
	}

    public Property(String mPropertiesFileName){
        propertiesFileName = mPropertiesFileName;
    }

    public Property(Context context, String mPropertiesFileName){
        propertiesFileName = mPropertiesFileName;
    }

    public static Property getInstance(){
        return propertiesInstance;
    }

    public Configuration.ZoneType getLastZoneType(){
        return lastZoneType;
    }

    public Boolean isLoaded(){
        return isLoaded;
    }

    public void setIsAutoLoad(Boolean isAutoLoad){
        this.isAutoLoad = isAutoLoad;
    }

    public Boolean isAutoLoad(){
        return isAutoLoad;
    }

    public void setIsAutosave(Boolean isAutosave){
        this.isAutosave = isAutosave;
    }

    public Boolean isAutosave(){
        return isAutosave;
    }

    public void setIsPrefixFileName(Boolean isPrefix){
        this.isPrefixFileName = isPrefix;
    }

    public Boolean isPrefixFileName(){
        return isPrefixFileName;
    }

    public synchronized Boolean loadProperties() {
        Context context = Configuration.getContext();

        if(context == null){
            return false;
        }

		// The old values are dropped first, so a failed load leaves an empty set rather than the
		// previous zone's settings.
		properties = new Properties();
        lastZoneType = Configuration.getZone();

        String proname = propertiesFileName;

        // With the prefix on, the zone value is prepended; for example zone REAL with the default
        // name reads real_Hivev2Prop.dat.
        if(isPrefixFileName){
            proname = Configuration.getZone().getValue() + "_" + propertiesFileName;
        }

        if( !Resource.isExistFile(context, proname) ){
            isLoaded = false;
            return false;
        }

        try {
            String strFile =  Resource.readFile(new File(context.getFilesDir(), proname));

            if(strFile == null){
                isLoaded = false;
                return false;
            }

            // The AES key is the MD5 hash of the Android id, or of COMMON_DATA when no id is
            // available; writeProperties derives it the same way, and the two must stay in step
            // for a saved file to load again.
            String aid  = Android.getAndroidId(context);
            String salt = aid == null ? Property.COMMON_DATA : aid;
            String key  = Crypto.createHash(Crypto.CryptoHashType.MD5, salt.getBytes());

            strFile = Crypto.decryptAES(Crypto.CryptoHashType.MD5, key, strFile);
            properties.load(new ByteArrayInputStream(strFile.getBytes()));
            isLoaded = true;
            lastZoneType = Configuration.getZone();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

        isLoaded = false;
		return false;
	}

    public synchronized Boolean loadProperties(Context context) { return loadProperties(); }

    public synchronized Boolean writeProperties(){
        Context context = Configuration.getContext();

        if(context == null){
            return false;
        }

        // Switching zones reloads the new zone's file before saving, so in-memory values set under
        // the previous zone are discarded rather than written into the new zone's file.
        checkZoneAndLoad();

        if(properties == null){
            return false;
        }

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            properties.store(os, null);

            String aid  = Android.getAndroidId(context);
            String salt = aid == null ? Property.COMMON_DATA : aid;
            String key  = Crypto.createHash(Crypto.CryptoHashType.MD5, salt.getBytes());
            String str  = Crypto.encryptAES(Crypto.CryptoHashType.MD5, key, os.toString());

            String proname = propertiesFileName;

            if(isPrefixFileName){
                proname = Configuration.getZone().getValue() + "_" + propertiesFileName;
            }

            return Resource.writeFile(new File(context.getFilesDir(), proname), str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public synchronized Boolean writeProperties(Context context) { return writeProperties(); }

    public synchronized String getValue(String key) {
        checkZoneAndLoad();

        return properties == null ? null : properties.getProperty(key);
    }

    public synchronized String getValue(String key, String defaultValue) {
        checkZoneAndLoad();

        return properties == null ? defaultValue : properties.getProperty(key, defaultValue);
    }

    public synchronized Boolean setValue(String key, String value) {
        checkZoneAndLoad();

        if(properties == null){
            return false;
        }

        properties.setProperty(key, value);

        // Without autosave the change stays in memory and true is returned; it reaches disk only
        // on a later writeProperties.
        if(isAutosave){
            return writeProperties();
        }

        return true;
    }

    public synchronized boolean deletePropertyFile(){
        Context context = Configuration.getContext();

        if(context == null){
            return false;
        }

        // In-memory state is reset even if deletion fails, and clearing lastZoneType makes the
        // next access attempt a fresh load.
        properties = new Properties();
        isLoaded = false;
        lastZoneType = null;
        boolean isDeleted = false;

        try {
            String proname = propertiesFileName;

            if(isPrefixFileName){
                proname = Configuration.getZone().getValue() + "_" + propertiesFileName;
            }

            File file = new File(context.getFilesDir(), proname);
            // File.delete returns false when the file did not exist, so a false result does not
            // mean an exception occurred.
            isDeleted = file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDeleted;
    }

}
