/*
 * Holds app-wide configuration for the SDK layer and serves it to the UI layer through the
 * ConfigurationContract.Service interface. A single instance is created when the class loads, and
 * its constructor registers it with com.galvivo.ui.Configuration so the UI side can query it from
 * then on. Several getters (advertising, device, viewer and server ids) re-read their value from
 * ModuleData on every call while a context is set through Configuration, and otherwise return the
 * last cached value. Others, such as uid, zone and useLog, are plain fields written by callers.
 * The nested HiveTimeZone wraps a time-zone JSON object and exposes its keys as strings.
 */
package com.galvivo.v1.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.prilerex.hivecore.HiveContext;
import com.galvivo.ui.ConfigurationContract;
import com.galvivo.v1.Configuration;
import com.galvivo.v1.base.Android;
import com.galvivo.v1.base.Property;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 애플리케이션 정보 제공 객체
 */
public class ConfigurationImpl implements ConfigurationContract.Service {
    public static final String HIVE_COUNTRY_DEFAULT = "UNKNOWN";
    private static final ConfigurationImpl configurationImpl = new ConfigurationImpl();

    private String appId = null;
    private Configuration.ZoneType zone = Configuration.ZoneType.REAL;
    private String engagementQueryData ;
    private int httpConnectTimeout;
    private int httpReadTimeout;
    private Boolean useLog;
    private String uid = null;
    private String serverId = "";
    private String vid = null;
    private String did = null;
    private Boolean useCutout;
    private Boolean promotionCpiApiRequestState;
    private Boolean useAgeGateU13;

    private int maxGameLogSize = 50;
    private Map<String, Boolean> mapChangedByAPI;

    private String advertisingId = "";

    /**
     * The encoded form is kept in this field; getYoutubeDeveloperId decodes it through
     * ModuleManager on each call.
     */
    private String youtubeDeveloperId = "41497a6153794373314e475875366a745676446a584f70376f35326a7059783770597341343038";


    /**
     * Sets the defaults: connect timeout 10, read timeout 15, logging and cutout off, the
     * promotion flag off, and useAgeGateU13 starting from that same FALSE value. Ids start as null
     * and the query and advertising strings as empty. The last step registers this object as the
     * UI layer's service.
     */
    public ConfigurationImpl() {
        httpConnectTimeout = 10;
        httpReadTimeout = 15;
        useLog = Boolean.FALSE;
        uid = null;
        did = null;
        vid = null;
        engagementQueryData = "";
        advertisingId = "";
        useCutout = Boolean.FALSE;
        promotionCpiApiRequestState = Boolean.FALSE;
        useAgeGateU13 = promotionCpiApiRequestState;
        com.galvivo.ui.Configuration.INSTANCE.setService(this);
    }

    public static ConfigurationImpl getInstance() {
        return configurationImpl;
    }

    /**
     * Refreshes the cached id from ModuleData when a context is set. Without a context it returns
     * the last cached value, which is "" before the first refresh.
     */
    public String getAdvertisingId() {
        if (null != Configuration.getContext()) {
            advertisingId = ModuleData.getInstance(Configuration.getContext()).getSyncAdvertisingID();
        }
        return advertisingId;
    }

    /**
     * Unboxes the Boolean field, which starts as FALSE.
     */
    public boolean getAgeGateU13() {
        return useAgeGateU13;
    }

    /**
     * Unlike the other id getters, this one logs an error and returns null when no context is set,
     * instead of returning the cached appId.
     */
    public String getAppId() {
        Context context = Configuration.getContext();
        if (null == context) {
            Log.e("HIVEConfiguration", "context is null, Call to com.daldavel.module.hivepromotion.Configuration.setContext() on Activity.onCreate()");
            return null;
        }
        appId = com.daldavel.module.manager.ModuleData.getInstance(context).getAppID();
        return appId;
    }

    /**
     * 연결 대기 시간을 초 단위로 반환
     *
     * @return integer
     */
    @Override
    public int getConnectTimeoutSeconds() {
        // Asks a NetworkTimeChecker built with 3 and 10000L for its wait. The result is cast to
        // int before the division by 1000, so a wait of 10000 gives 10, and any remainder below
        // 1000 is dropped.
        int timeOut = 3;
        NetworkTimeChecker checker = new NetworkTimeChecker(timeOut, 10000L);
        return (int) checker.getTimeToWait() / 1000;
    }

    /**
     * 디바이스 아이디를 얻음
     *
     * @return 디바이스 아이디
     */
    public String getDid() {
        // Follows the same refresh rule as getAdvertisingId, so the value is null until a context
        // is present.
        if (null != Configuration.getContext()) {
            did = com.daldavel.module.manager.ModuleData.getInstance(Configuration.getContext()).getDID();
        }
        return did;
    }

    public String getEngagementQueryData() {
        return engagementQueryData;
    }

    /**
     * 히브에 등록된 단말의 국가 값 반환
     *
     * @return 국가 값
     */
    public String getHiveCountry() {
        // Returns null when no context is set; it does not fall back to HIVE_COUNTRY_DEFAULT.
        if (null != Configuration.getContext()) {
            return com.daldavel.module.manager.ModuleData.getInstance(Configuration.getContext()).getHiveCountry();
        }
        return null;
    }

    /**
     * Without a context this returns a new empty JSONObject rather than null.
     */
    public JSONObject getHiveTimeZone() {
        JSONObject tzData = new JSONObject();
        if (null != Configuration.getContext()) {
            tzData = com.daldavel.module.manager.ModuleData.getInstance(Configuration.getContext()).getTimezone();
        }
        return tzData;
    }

    /**
     * Returns the field set by the constructor or by setHttpConnectTimeout, which is 10 by
     * default.
     */
    public int getHttpConnectTimeout() {
        return httpConnectTimeout;
    }

    /**
     * Loads the network timeout properties and reads "mercury_wb". A missing entry gives
     * NetworkTimeChecker.MIN_TIME_TO_WAIT, and a non-numeric entry makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public long getHttpReadTimeout() {
        NetworkTimeoutProperties.loadProperties();
        String networkTimeout = NetworkTimeoutProperties.getProperty("mercury_wb");
        return (networkTimeout == null) ? NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(networkTimeout);
    }

    /**
     * 디바이스의 Limit 광고를 설정했는지 확인
     *
     * @return 현재 상태
     */
    public int getIsLimitAdTracking() {
        // Defaults to limited, so without a context the result is 1; with a context it is 1 for
        // limited and 0 for not limited.
        boolean isLimit = true;
        if (null != Configuration.getContext()) {
            isLimit = com.daldavel.module.manager.ModuleData.getInstance(Configuration.getContext()).getSyncIsLimitAdTracking();
        }
        return isLimit ? 1 : 0;
    }

    /**
     * Reads back the app version stored by setPromotionDownloadInfoVersion from the persisted
     * Property store; a missing or empty value comes back as "".
     */
    public String getPromotionDownloadInfoVersion() {
        Property property = Property.getInstance();
        property.loadProperties(Configuration.getContext());

        String promotionDownloadInfoVersion = property.getValue("hivePromotionDownloadInfoVersion");
        if (TextUtils.isEmpty(promotionDownloadInfoVersion)) {
            return "";
        }

        return promotionDownloadInfoVersion;
    }

    /**
     * Builds a list of SDK versions separated by newlines. The first entry comes from a reflective
     * static call and is skipped when that call returns null. The second reads an integer
     * meta-data entry from the manifest, and because Bundle.getInt returns 0 for a missing key,
     * that entry then reads "=0". A null context or metaData bundle throws inside the try and
     * leaves only the first entry. If neither entry is written, the result is "".
     */
    public String getReferenceSDKVersion() {
        StringBuffer sb = new StringBuffer();

        // facebook sdk
        String facebookSdkVersion = (String) Android.invokeStaticMethod("com.facebook.FacebookSdk", "getSdkVersion", null);
        if (null != facebookSdkVersion) {
            sb.append("Facebook SDK=");
            sb.append(facebookSdkVersion);
        }

        // google play service sdk
        try {
            Context context = Configuration.getContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String googlePlayServiceVersion = String.valueOf(appInfo.metaData.getInt("com.google.android.gms.version"));
            if (null != googlePlayServiceVersion && 0 < googlePlayServiceVersion.length()) {
                // The newline goes in only when the first entry was written, so the result never
                // starts with a separator.
                if (null != facebookSdkVersion) {
                    sb.append("\n");
                }
                sb.append("Google Play Service SDK=");
                sb.append(googlePlayServiceVersion);
            }
        } catch (Exception e) {
            // not available
        }

        return sb.toString();
    }

    /**
     * 서버 아이디 반환
     *
     * @return 서버 아이디
     */
    public String getServerId() {
        // serverId starts as "" rather than null, so without a context the result is "" until the
        // first refresh.
        if (null != Configuration.getContext()) {
            serverId = com.daldavel.module.manager.ModuleData.getInstance(Configuration.getContext()).getServerId();
        }

        return serverId;
    }

    @Override
    public String getServiceGameLanguage() {
        return com.prilerex.hivecore.Configuration.INSTANCE.getGameLanguage();
    }

    @Override
    public JSONObject getServiceJSONObjectCI() {
        // Starts from an empty object, then lets ModuleData add network data and afterwards
        // cookie-type data, using each returned object as the input to the next step.
        JSONObject jsonHeaderData = new JSONObject();
        jsonHeaderData = ModuleData.getInstance(Configuration.getContext()).addNetworkDataFromJson(jsonHeaderData);
        jsonHeaderData = ModuleData.getInstance(Configuration.getContext()).addCookiesTypeData(jsonHeaderData);
        return jsonHeaderData;
    }

    @Override
    public Context getServiceResourceContext() {
        return HiveContext.INSTANCE.getResourceContext();
    }

    /**
     * 사용자 아이디를 얻음
     *
     * @return 사용자 아이디
     */
    public String getUid() {
        // A plain field that is never refreshed from ModuleData; after construction only setUid
        // changes it.
        return uid;
    }

    public boolean getUseCutout() {
        return useCutout;
    }

    public Boolean getUseLog() {
        return useLog;
    }


    /**
     * 뷰어 아이디를 얻음
     *
     * @return 뷰어 아이디
     */
    public String getVid() {
        // Refreshes from ModuleData whenever a context exists, so a value passed to setVid is
        // overwritten on the next call made with a context. setVid only matters while no context
        // is set.
        if (null != Configuration.getContext()) {
            vid = com.daldavel.module.manager.ModuleData.getInstance(Configuration.getContext()).getVID();
        }
        return vid;
    }

    /**
     * Decodes the stored field through ModuleManager on every call.
     */
    public String getYoutubeDeveloperId() {
        return ModuleManager.getInstance().getUrlFromEncoding(youtubeDeveloperId);
    }

    public Configuration.ZoneType getZone() {
        return zone;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEngagementQueryData(String query) {
        engagementQueryData = query;
    }

    public void setHttpConnectTimeout(int httpConnectTimeout) {
        this.httpConnectTimeout = httpConnectTimeout;
    }

    public void setHttpReadTimeout(int httpReadTimeout) {
        this.httpReadTimeout = httpReadTimeout;
    }

    /**
     * Loads the property store, writes the current app version under
     * hivePromotionDownloadInfoVersion and saves the store back, so later calls to
     * getPromotionDownloadInfoVersion return this version.
     */
    public void setPromotionDownloadInfoVersion() {
        Property property = Property.getInstance();
        property.loadProperties(Configuration.getContext());
        property.setValue("hivePromotionDownloadInfoVersion", ModuleData.getInstance(Configuration.getContext()).getAppVersion());
        property.writeProperties(Configuration.getContext());
    }

    /**
     * 사용자 아이디 설정
     *
     * @param uid 설정할 uid 값
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUseCutout(boolean isCutoutUse) {
        this.useCutout = isCutoutUse;
    }

    /**
     * 로그를 남길지 여부를 설정
     *
     * @param useLog 로그 사용 설정
     */
    public void setUseLog(Boolean useLog) {
        this.useLog = useLog;
    }

    /**
     * 뷰어 아이디 설정
     *
     * @param vid 설정할 vid 값
     */
    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setZone(Configuration.ZoneType zoneType) {
        this.zone = zoneType;
    }

    /**
     * Mirrors a time-zone JSON object: mOriginal keeps the parsed object and each string field
     * copies one of its keys.
     */
    public static class HiveTimeZone {
        public JSONObject mOriginal = null;
        public String mZoneId = null;
        public String mCountryCode = null;
        public String mZoneName = null;
        public String mCountryName = null;
        public String mAbbreviation = null;
        public String mGmtOffset = null;
        public String mDst = null;

        /**
         * A null string leaves every field null. Text that fails to parse is printed and also
         * leaves mOriginal null, so setMembers then copies nothing.
         */
        public HiveTimeZone(String zoneJsonStr) {
            if (null != zoneJsonStr) {
                try {
                    mOriginal = new JSONObject(zoneJsonStr);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                setMembers();
            }
        }

        public HiveTimeZone(JSONObject zoneJsonObj) {
            mOriginal = zoneJsonObj;
            setMembers();
        }

        /**
         * optString returns "" for a missing key, so after a successful parse every field is
         * non-null even when its key is absent.
         */
        private void setMembers() {
            if (null != mOriginal) {
                mZoneId = mOriginal.optString("zone_id");
                mCountryCode = mOriginal.optString("country_code");
                mZoneName = mOriginal.optString("zone_name");
                mCountryName = mOriginal.optString("country_name");
                mAbbreviation = mOriginal.optString("abbreviation");
                mGmtOffset = mOriginal.optString("gmt_offset");
                mDst = mOriginal.optString("dst");
            }
        }

        /**
         * putOpt skips null values, so fields that were never filled are left out, while fields
         * filled from missing keys appear as empty strings. Each key has its own try, so one
         * failure does not stop the remaining keys.
         */
        public JSONObject generateJSONObject() {
            JSONObject tzObj = new JSONObject();
            try {
                tzObj.putOpt("zone_id", this.mZoneId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tzObj.putOpt("country_code", this.mCountryCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tzObj.putOpt("zone_name", this.mZoneName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tzObj.putOpt("country_name", this.mCountryName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tzObj.putOpt("abbreviation", this.mAbbreviation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tzObj.putOpt("gmt_offset", this.mGmtOffset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tzObj.putOpt("dst", this.mDst);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return tzObj;
        }

        /**
         * Returns JSONObject.NULL, the library's marker for a JSON null, instead of a Java null
         * when nothing was parsed.
         */
        public Object toJSONObject() {
            Object objReturn = JSONObject.NULL;
            if (null == this.mOriginal) {
                return objReturn;
            }
            return this.mOriginal;
        }

        /**
         * Returns a Java null, not the text "null", when nothing was parsed.
         */
        @Override
        public String toString() {
            String strReturn = null;
            if (null == this.mOriginal) {
                return strReturn;
            }
            return this.mOriginal.toString();
        }

    }

}
