/*
 * Holds the promotion module's configuration as one shared instance whose getters mostly refresh
 * their cached public fields from ModuleData whenever Configuration.getContext() returns a
 * context, and otherwise return the last cached or default value. Configuration.setContext
 * therefore has to be called first for the app id, server id, device identifiers, advertising
 * data, country and time zone to be current. The nested HiveTimeZone class turns a time-zone JSON
 * object into string fields and back again. A saved download-info version goes through the
 * Property store, the read timeout through NetworkTimeoutProperties, and reference SDK versions
 * are gathered by reflection and from application metadata.
 */
package com.daldavel.module.hivepromotion.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.hivepromotion.base.Property;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationImpl {
	public static final String HIVE_COUNTRY_DEFAULT = "UNKNOWN";

	/**
	 * Created eagerly at class load, and getInstance always returns this same object, though the
	 * public constructor still allows separate instances.
	 */
	public static final ConfigurationImpl configurationImpl = new ConfigurationImpl();
	public static ConfigurationImpl getInstance() { return configurationImpl; }

	public String appId = null;
	public Configuration.ZoneType zone = Configuration.ZoneType.REAL;
	public String serverId = "";
	public Boolean useLog = false;
	public int httpConnectTimeout = 10;
	public int httpReadTimeout = 15;
	public int maxGameLogSize = 50;
	public String uid = null;
	public String did = null;
	public String vid = null;
	public String advertisingId = "";
	public String youtubeDeveloperId = "YOUR_YOUTUBE_DEVELOPER_KEY";
	public String engagementQueryData = "";
	public Map<String, Boolean> mapChangedByAPI;
	public Boolean useCutout = false;
	public Boolean promotionCpiApiRequestState = false;

	public ConfigurationImpl(){}

	/**
	 * Unlike the other context-backed getters, a missing context logs an error and returns null
	 * instead of the cached appId; with a context the field is overwritten by ModuleData's value
	 * on every call.
	 */
	public String getAppId() {
		Context context = Configuration.getContext();
		if(context == null){
			Log.e("HIVEPromotion","context is null, Call to com.daldavel.module.hivepromotion.Configuration.setContext() on Activity.onCreate()");
			return null;
		}
		appId = ModuleData.getInstance(context).getAppID();
		return appId;
	}
	public void setAppId(String value) { appId = value; }
	
	public Configuration.ZoneType getZone() { return zone; }
	public void setZone(Configuration.ZoneType value) { zone = value; }
	
	/**
	 * Without a context the last fetched value, or the initial empty string, is returned.
	 */
	public String getServerId() {
		if(Configuration.getContext() != null) {
			serverId = ModuleData.getInstance(Configuration.getContext()).getServerId();
		}
		return serverId;
	}

	public Boolean getUseLog() { return useLog; }
	public void setUseLog(Boolean value) { useLog = value; }
	
	public int getHttpConnectTimeout() { return httpConnectTimeout; }
	public void setHttpConnectTimeout(int value) { httpConnectTimeout = value; }
	
	public void setHttpReadTimeout(int value) { httpReadTimeout = value; }
	
	public String getUid() { return uid; }
	public void setUid(String value) { uid = value; }

	public boolean getUseCutout() { return useCutout; }
	public void setUseCutout(boolean value) { useCutout = value; }

	/**
	 * With a context the cached field is refreshed from ModuleData on each call; otherwise the
	 * previous value, initially null, is returned.
	 */
	public String getDid() { 
		if(Configuration.getContext() != null) {
			did = ModuleData.getInstance(Configuration.getContext()).getDID();
		}
		return did; 
	}

	public String getVid() { 
		if(Configuration.getContext() != null) {
			vid = ModuleData.getInstance(Configuration.getContext()).getVID();
		}
		return vid; 
	}
	public void setVid(String value) { vid = value; }
	
	public String getYoutuveDeveloperId() {
		return youtubeDeveloperId;
	}
	
	public String getAdvertisingId() { 
		if(Configuration.getContext() != null) {
			advertisingId = ModuleData.getInstance(Configuration.getContext()).getSyncAdvertisingID();
		}
		
		return advertisingId; 
	}
	
	/**
	 * Maps the flag to 1 or 0; it starts as true, so with no context the result is 1.
	 */
	public int getIsLimitAdTracking() {
		boolean isLimitAdTracking = true;
		if(Configuration.getContext() != null) {
			isLimitAdTracking = ModuleData.getInstance(Configuration.getContext()).getSyncIsLimitAdTracking();
		}
		
		if(isLimitAdTracking) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public String getEngagementQueryData() { return engagementQueryData; }
	public void setEngagementQueryData(String value) { engagementQueryData = value; }
	
	/**
	 * Returns null when there is no context; HIVE_COUNTRY_DEFAULT is not applied here.
	 */
	public String getHiveCountry() { 
		String hiveCountry = null;
		if(Configuration.getContext() != null) {
			hiveCountry = ModuleData.getInstance(Configuration.getContext()).getHiveCountry();
		}

		return hiveCountry;
	}

	/**
	 * Without a context the result is a fresh empty JSONObject rather than null.
	 */
	public JSONObject getHiveTimeZone() {
		JSONObject hiveTimezone=new JSONObject();
		if(Configuration.getContext() != null)
			hiveTimezone = ModuleData.getInstance(Configuration.getContext()).getTimezone();

		return hiveTimezone;
	}

	/**
	 * Mirrors a time-zone JSON object as seven string fields; mOriginal keeps the source object
	 * and stays null when none was given or parsing failed.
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
		 * A null string leaves every field null; text that is not valid JSON prints the exception,
		 * and setMembers then finds mOriginal null, so the fields stay null as well.
		 */
		public HiveTimeZone(String timeZoneAsString) {
			super();
			if (timeZoneAsString != null) {
				try {
					mOriginal = new JSONObject(timeZoneAsString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setMembers();
			}
		}

		public HiveTimeZone(JSONObject timeZone) {
			super();
			mOriginal = timeZone;
			setMembers();
		}

		/**
		 * optString yields an empty string for a missing key, so after a successful parse every
		 * field is non-null.
		 */
		private void setMembers() {
			if (mOriginal != null) {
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
		 * Builds a new object from the current fields, not from mOriginal; putOpt skips null
		 * values, so fields left null are absent. Each put has its own try so one failure does not
		 * stop the rest.
		 */
		public JSONObject generateJSONObject() {
			JSONObject timeZone = new JSONObject();
			try {
				timeZone.putOpt("zone_id", mZoneId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				timeZone.putOpt("country_code", mCountryCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				timeZone.putOpt("zone_name", mZoneName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				timeZone.putOpt("country_name", mCountryName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				timeZone.putOpt("abbreviation", mAbbreviation);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				timeZone.putOpt("gmt_offset", mGmtOffset);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				timeZone.putOpt("dst", mDst);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return timeZone;
		}

		/**
		 * Returns JSONObject.NULL instead of null so the result can be placed as a value inside
		 * another JSON object.
		 */
		public Object toJSONObject() {
			if (mOriginal != null) {
				return mOriginal;
			} else {
				return JSONObject.NULL;
			}
		}

		public String toString() {
			if (mOriginal != null) {
				return mOriginal.toString();
			} else {
				return null;
			}
		}

	}

	/**
	 * Reads the property store, sets the key to the current app version from ModuleData, then
	 * writes the store back, passing Configuration.getContext() whatever its value.
	 */
	public void setPromotionDownloadInfoVersion() {
		Property.getInstance().loadProperties(Configuration.getContext());
		Property.getInstance().setValue("hivePromotionDownloadInfoVersion",
				ModuleData.getInstance(Configuration.getContext()).getAppVersion());
		Property.getInstance().writeProperties(Configuration.getContext());
	}
	public String getPromotionDownloadInfoVersion() {
		Property.getInstance().loadProperties(Configuration.getContext());
		String saveVersion=Property.getInstance().getValue("hivePromotionDownloadInfoVersion");
		// Null and empty stored values both come back as an empty string.
		return  TextUtils.isEmpty(saveVersion)?"":saveVersion;
	}
	
	/**
	 * Reads the timeout from the mercury_wb network property; when it is absent the result is
	 * NetworkTimeChecker.MIN_TIME_TO_WAIT, and a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public long getHttpReadTimeout() {
		NetworkTimeoutProperties.loadProperties();
		if (NetworkTimeoutProperties.getProperty("mercury_wb") == null) {
			return NetworkTimeChecker.MIN_TIME_TO_WAIT;
		}
		
		return Integer.parseInt(NetworkTimeoutProperties.getProperty("mercury_wb"));
	}
	
	/**Facebook, Google Play Service SDK 버전정보 수집**/
	public String getReferenceSDKVersion() {
		// With both parts present the result looks like "Facebook SDK=<version>" then a newline
		// then "Google Play Service SDK=<number>"; with neither it is an empty string.
		StringBuffer strBuffer = new StringBuffer();
		// Facebook SDK 버전코드 추출
		String strFacebook = (String)Android.invokeStaticMethod("com.facebook.FacebookSdk", "getSdkVersion", null);
		// The Facebook version is fetched by class and method name through reflection; a null
		// result leaves that part out.
		if(strFacebook != null) {
			strBuffer.append("Facebook SDK=");
			strBuffer.append(strFacebook);
		}

		// Google Play Service SDK 추출
		try {
		    Context context = Configuration.getContext();
		    // Any exception here, such as a null context or a null metadata bundle, is swallowed
		    // by the empty catch, so the result then holds at most the Facebook part.
		    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    Bundle metaData = ai.metaData;
		    // Bundle.getInt returns 0 for a missing key, so an absent entry is reported as 0.
		    String strGoogleGCM = String.valueOf(metaData.getInt("com.google.android.gms.version"));
		    if(strGoogleGCM != null && strGoogleGCM.length() > 0) {
				// The separator is written only when a Facebook part precedes this one.
				if(strFacebook != null) strBuffer.append("\n");
				strBuffer.append("Google Play Service SDK=");
				strBuffer.append(strGoogleGCM);
		    }
		} catch (Exception e) { }
		
		return strBuffer.toString();
	}
}
