/*
 * Keeps string key/value properties in memory and persists them as an AES-encrypted file in the
 * app's files directory. The key is an MD5 hash of the device's Android id, or of COMMON_DATA when
 * that id is null. While isPrefixFileName is true, the file name is prefixed with the current
 * zone's value, so each zone keeps its own file. Reads, writes and saves first call
 * checkZoneAndLoad, which reloads from disk whenever Configuration.getZone() differs from the zone
 * of the last load. Methods that touch the properties are synchronized on the instance.
 */
package com.galvivo.v1.base;

import android.content.Context;

import com.galvivo.v1.Configuration;
import com.galvivo.v1.Configuration.ZoneType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

/**
 * Properties 를 보안처리하여 파일로 저장하기 위한 속성 정의 및 실행을 위한 클래스.
 */
public class Property {

    /** Properties 파일명 : 서버 zone 정보가 포함된 상태로 저장한다. */
    private static final String COMMON_DATA = "Hivev2Prop.dat";
    /**
     * Shared instance that uses the default file name; the public constructors create separate
     * instances with their own file names.
     */
    private static final Property propertiesInstance = new Property();

    /**
     * Base name only: the zone prefix is added each time a path is built, e.g. "<zone
     * value>_Hivev2Prop.dat".
     */
    private String propertiesFileName = COMMON_DATA;
    /**
     * Replaced with a new object on every load and delete, so values from a previous zone or file
     * never carry over.
     */
    private Properties properties = new Properties();

    /** 초기 이 속성이 로딩이 완료 되었는지 체크한다. */
    private Boolean isLoaded = false;
    /** 속성이 변경될때마다 자동으로 저장한다. */
    private Boolean isAutosave = false;
    /** 프로퍼티 파일명이 실행모드에 따라서 분리되어 존재한다. */
    private Boolean isPrefixFileName = true;
    /** 값을 get/set 할하기 전에 먼저 Properties 파일을 로드한다. */
    private Boolean isAutoLoad = true;
    /** 마지막 로딩 및 Get/set 할때 서버 정보가 utils 와 Property 사이에 서로 다를 경우 이를 판단해 자동으로 reload 한다. */
    private ZoneType lastZoneType;

    private Property() {
    }

    public Property(Context context, String propFileName) {
        this.propertiesFileName = propFileName;
    }

    public Property(String propFileName) {
        this.propertiesFileName = propFileName;
    }

    /**
     * Returns false without loading when auto-load is off. Otherwise it reloads whenever
     * lastZoneType is not the current zone, which includes null before the first load and after
     * deletePropertyFile.
     */
    private Boolean checkZoneAndLoad() {

        if (isAutoLoad == false) {
            return false;
        }

        ZoneType curZoneType = Configuration.getZone();

        if (this.lastZoneType != curZoneType) {
            return this.loadProperties();
        } else {
            return true;
        }
    }

    //--------------------------------------------------------------------------------
    // Singleton Instance Getter
    public static Property getInstance() {
        return propertiesInstance;
    }

    /**
     * 프로퍼티 파일을 삭제한다.
     *
     * @return false 가 리턴되면 실패한것이다. (파일 삭제 관련)
     */
    public synchronized boolean deletePropertyFile() {

        // Without a context the method returns false and keeps the in-memory values.
        Context context = Configuration.getContext();
        if (context == null) {
            return false;
        }

        // Resetting lastZoneType to null makes the next get or set reload from disk when auto-load
        // is on.
        this.properties = new Properties();
        this.isLoaded = false;
        this.lastZoneType = null;

        try {
            String fileName = null;
            if (isPrefixFileName) {
                // Only the current zone's file is deleted; files of other zones stay.
                fileName = Configuration.getZone().getValue() + "_" + this.propertiesFileName;
            } else {
                fileName = this.propertiesFileName;
            }

            File file = new File(context.getFilesDir(), fileName);
            // File.delete returns false when the file does not exist, so deleting twice reports
            // failure the second time.
            return file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public ZoneType getLastZoneType() {
        return lastZoneType;
    }

    /**
     * 속성값 가져오기
     *
     * @param key : 속성이름
     * @return 해당 속성이름에 해당하는 값
     */
    public synchronized String getValue(String key) {
        // May reload first, which replaces the in-memory properties when the zone has changed.
        this.checkZoneAndLoad();

        if (this.properties == null) {
            return null;
        } else {
            return properties.getProperty(key);
        }
    }
    /**
     * 속성값 가져오기
     *
     * @param key          : 속성이름
     * @param defaultValue : 디폴트값
     * @return 해당 속성이름에 해당하는 값
     */
    public synchronized String getValue(String key, String defaultValue) {

        this.checkZoneAndLoad();

        if (this.properties == null) {
            return defaultValue;
        } else {
            // The default is returned both when the key is absent and when it holds no value.
            return properties.getProperty(key, defaultValue);
        }
    }

    public Boolean isAutoLoad() {
        return isAutoLoad;
    }

    public Boolean isAutosave() {
        return isAutosave;
    }
    public Boolean isLoaded() {
        return isLoaded;
    }

    public Boolean isPrefixFileName() {
        return isPrefixFileName;
    }
    /**
     * 파일로부터 프로퍼티를 새로 읽는다.
     *
     * @return 읽기 성공 여부
     */
    public synchronized Boolean loadProperties(Context context) {
        // Delegates to the no-argument version, which takes its context from Configuration rather
        // than from the argument.
        return this.loadProperties();
    }

    public synchronized Boolean loadProperties() {

        Context context = Configuration.getContext();
        if (context == null) {
            return false;
        }

        // Any unsaved values set before a zone change are discarded here.
        this.properties = new Properties();
        // Set before the file checks, so a missing or unreadable file still counts as loaded for
        // this zone. checkZoneAndLoad will not retry until the zone changes.
        this.lastZoneType = Configuration.getZone();

        String fileName = null;
        if (isPrefixFileName) {
            fileName = Configuration.getZone().getValue() + "_" + this.propertiesFileName;
        } else {
            fileName = this.propertiesFileName;
        }

        // 파일 존재 확인
        if (Resource.isExistFile(context, fileName) == false) {
            this.isLoaded = false;
            return this.isLoaded;
        }

        try {

            File file = new File(context.getFilesDir(), fileName);
            String strbuf = Resource.readFile(file);
            if (strbuf == null) {
                this.isLoaded = false;
                return this.isLoaded;
            }

            // The key must be derived exactly as in writeProperties, or decryption of the saved
            // file fails and the catch leaves the set empty.
            String deviceId = Android.getAndroidId(context);

            if (deviceId == null) {
                deviceId = Property.COMMON_DATA;
            }

            Crypto.CryptoHashType hashType = Crypto.CryptoHashType.MD5;
            byte[] hasedDeviceId = Crypto.createHash(hashType, deviceId.getBytes());

            strbuf = Crypto.decryptAES(hashType, hasedDeviceId, strbuf);

            ByteArrayInputStream stream = new ByteArrayInputStream(strbuf.getBytes());
            properties.load(stream);
            this.isLoaded = true;
            this.lastZoneType = Configuration.getZone();

        } catch (Exception e) {
            e.printStackTrace();
            this.isLoaded = false;
        }
        return this.isLoaded;
    }
    public void setIsAutoLoad(Boolean value) {
        this.isAutoLoad = value;
    }
    public void setIsAutosave(Boolean value) {
        this.isAutosave = value;
    }

    public void setIsPrefixFileName(Boolean value) {
        this.isPrefixFileName = value;
    }

    /**
     * 속성값 설정하기
     *
     * @param key : 속성이름
     * @param val : 속성값
     * @return true|false : 성공 여부
     */
    public synchronized Boolean setValue(String key, String val) {
        this.checkZoneAndLoad();

        if (this.properties == null) {
            return false;
        }
        properties.setProperty(key, val);
        if (isAutosave) {
            // With autosave on, the result of the save becomes the result of the set.
            return this.writeProperties();
        } else {
            return true;
        }
    }

    /**
     * 안드로이드 파일시스템을 이용해 속성들을 파일로 저장한다.
     *
     * @return true|false : 저장 성공여부
     */
    public synchronized Boolean writeProperties(Context context) {
        return this.writeProperties();
    }
    /**
     * 안드로이드 파일시스템을 이용해 속성들을 파일로 저장한다.
     *
     * @return true|false : 저장 성공여부
     */

    public synchronized Boolean writeProperties() {

        Context context = Configuration.getContext();
        if (context == null) {
            return false;
        }

        // If the zone changed since the last load, this reloads the new zone's file. Pending
        // in-memory values are dropped before storing.
        this.checkZoneAndLoad();

        if (this.properties == null) {
            return false;
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            this.properties.store(out, null);

            String deviceId = Android.getAndroidId(context);

            if (deviceId == null) {
                deviceId = Property.COMMON_DATA;
            }

            Crypto.CryptoHashType hashType = Crypto.CryptoHashType.MD5;
            byte[] hasedDeviceId = Crypto.createHash(hashType, deviceId.getBytes());
            String data = Crypto.encryptAES(hashType, hasedDeviceId, out.toString());

            String filename = null;
            if (isPrefixFileName) {
                // The file name uses the zone at write time. After checkZoneAndLoad this matches
                // lastZoneType whenever auto-load is on.
                filename = Configuration.getZone().getValue() + "_" + this.propertiesFileName;
            } else {
                filename = this.propertiesFileName;
            }

            File file = new File(context.getFilesDir(), filename);

            return Resource.writeFile(file, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
