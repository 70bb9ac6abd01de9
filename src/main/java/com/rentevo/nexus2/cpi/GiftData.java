/*
 * Holds the device and app values collected at startup as static fields, and turns them into
 * request JSON and an Android Bundle. GiftManager.init fills the fields. buildRequest reads them
 * to build a command object with one section chosen by the command name. updateBundle2 copies a
 * subset into a new Bundle, which getBundle hands to the gift activity and loadFromBundle
 * restores. All state is static and is shared across threads; advertisingId, for one, is written
 * from a background thread.
 */
package com.rentevo.nexus2.cpi;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftData {

	public static String uuid;
	public static String phoneNumber;
	public static String deviceId;
	public static String macAddress;
	public static String carrierCode;
	public static String osVersion;
	public static String locale;
	public static String timeZone;
	public static String startTime;
	public static String playTime;
	public static String deviceModel;
	public static String packageName;
	public static String gameId;
	public static String saleCode;
	public static String marketCode;
	public static String appVersion;
	public static String installTime;
	public static String advertisingId;
	public static String appKey;
	/**
	 * Loaded from preferences in init and checked before the gift button is shown.
	 */
	public static boolean giftWallEnabled;

	/**
	 * Null until the first updateBundle2 call, then rebuilt by each call.
	 */
	private static Bundle bundle;

	/**
	 * Every request carries command and connect_version. A section is added only for the four
	 * exact strings below, so any other string yields just those two keys; "CPI_CONNECT_INFO", for
	 * example, adds a connect array.
	 */
	public static JSONObject buildRequest(String dataType) 
	{
		JSONObject data = new JSONObject();
		try {
			data.put("command", dataType);
			data.put("connect_version", "1.1.3");
			
			if(dataType.equals("CPI_CONNECT_INFO")){
				data.put("connect",	buildConnectInfo());
			} 
			else if(dataType.equals("CPI_REQEST_OFFER"))
			{ 
				data.put("offer", buildOffer());
			} 
			else if(dataType.equals("CPI_REQUEST_GIFT"))
			{ 
				data.put("gift_request",	buildGiftRequest());
			} 
			else if(dataType.equals("CPI_RESULT_GIFT"))
			{ 
				data.put("gift_result",	buildGiftResult());
			}
		} catch (JSONException e) 
		{
			// The object is still returned, holding whatever was put before the failure.
			e.printStackTrace();
		}

		return data;
	}

	public static void updateBundle2() {
		if (bundle != null) {
			bundle.clear();
			bundle = null;
		}

		bundle = new Bundle();
		// These keys must match those in loadFromBundle; they differ from the JSON keys, e.g.
		// macAdd here against macadd in the requests. deviceModel, advertisingId and
		// giftWallEnabled are not copied.
		bundle.putString("uuid", GiftData.uuid);
		bundle.putString("mdn", GiftData.phoneNumber);
		bundle.putString("udid", GiftData.deviceId);
		bundle.putString("macAdd", GiftData.macAddress);
		bundle.putString("carriorCode", GiftData.carrierCode);
		bundle.putString("platform", GiftData.osVersion);
		bundle.putString("locale", GiftData.locale);
		bundle.putString("gmt", GiftData.timeZone);
		bundle.putString("startTime", GiftData.startTime);
		bundle.putString("playTime", GiftData.playTime);
		bundle.putString("appKey", GiftData.appKey);
		bundle.putString("gid", GiftData.gameId);
		bundle.putString("saleCode", GiftData.saleCode);
		bundle.putString("marketCode", GiftData.marketCode);
		bundle.putString("appVersion", GiftData.appVersion);
		bundle.putString("packageName", GiftData.packageName);
		bundle.putString("installTime", GiftData.installTime);
	}

	/**
	 * Each field takes the Bundle's value, so a missing key sets that field to null.
	 */
	public static void loadFromBundle(Bundle bundle) {
		if (bundle == null)
			return;

		try {
			GiftData.uuid = bundle.getString("uuid");
			GiftData.phoneNumber = bundle.getString("mdn");
			GiftData.deviceId = bundle.getString("udid");
			GiftData.macAddress = bundle.getString("macAdd");
			GiftData.carrierCode = bundle.getString("carriorCode");
			GiftData.osVersion = bundle.getString("platform");
			GiftData.locale = bundle.getString("locale");
			GiftData.timeZone = bundle.getString("gmt");
			GiftData.startTime = bundle.getString("startTime");
			GiftData.playTime = bundle.getString("playTime");
			GiftData.appKey = bundle.getString("appKey");
			GiftData.gameId = bundle.getString("gid");
			GiftData.saleCode = bundle.getString("saleCode");
			GiftData.marketCode = bundle.getString("marketCode");
			GiftData.appVersion = bundle.getString("appVersion");
			GiftData.packageName = bundle.getString("packageName");
			GiftData.installTime = bundle.getString("installTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bundle getBundle() 
	{
		return bundle;
	}

	private static JSONArray buildConnectInfo() 
	{
		JSONArray array = null;
		
		try {
			JSONObject jsonObject = new JSONObject();
	
			array = new JSONArray();
			
			// Android's JSONObject.put removes the key when the value is null, so fields not yet
			// set, such as advertisingId before its lookup ends, are left out.
			jsonObject.put("uuid", GiftData.uuid);
			jsonObject.put("mdn", GiftData.phoneNumber);
	
			jsonObject.put("udid", GiftData.deviceId);
			jsonObject.put("macadd", GiftData.macAddress);
			jsonObject.put("carrier", GiftData.carrierCode);
			jsonObject.put("os_version", GiftData.osVersion);
			jsonObject.put("start_time", GiftData.startTime);
			jsonObject.put("play_time", GiftData.playTime);
			jsonObject.put("locale", GiftData.locale);
			jsonObject.put("gmt", GiftData.timeZone);
			jsonObject.put("model", GiftData.deviceModel);
			jsonObject.put("package", GiftData.packageName);
			jsonObject.put("app_key", GiftData.appKey);
			jsonObject.put("gid", GiftData.gameId);
			jsonObject.put("sale_code", GiftData.saleCode);
			jsonObject.put("market_code", GiftData.marketCode);
			jsonObject.put("app_version", GiftData.appVersion);
			jsonObject.put("install_time", GiftData.installTime);
			jsonObject.put("advertising_id", GiftData.advertisingId);
			
			// The server gets a one-element array rather than a bare object.
			array.put(jsonObject);
			
		} catch (JSONException e) {
			
			System.out.println("+-------------------------------");
			System.out.println("|makeJson Exception\t " );
			System.out.println("+-------------------------------");

			e.printStackTrace();
		}

		// If a put fails, the array comes back without the object, since it is created before the
		// puts.
		return array;
	}

	/**
	 * Offer and gift requests send the same six identifying fields.
	 */
	private static JSONArray buildOffer() 
	{
		JSONArray array = null;
		
		try {
			JSONObject jsonObject = new JSONObject();
	
			array = new JSONArray();
			
			jsonObject.put("uuid", GiftData.uuid);
			jsonObject.put("mdn", GiftData.phoneNumber);
	
			jsonObject.put("udid", GiftData.deviceId);
			jsonObject.put("macadd", GiftData.macAddress);
			jsonObject.put("carrier", GiftData.carrierCode);
	
			jsonObject.put("app_key", GiftData.appKey);
	
			array.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	private static JSONArray buildGiftRequest() {
		JSONArray array = null;
		try {
			JSONObject jsonObject = new JSONObject();

			array = new JSONArray();
			
			jsonObject.put("uuid", GiftData.uuid);
			jsonObject.put("mdn", GiftData.phoneNumber);
	
			jsonObject.put("udid", GiftData.deviceId);
			jsonObject.put("macadd", GiftData.macAddress);
			jsonObject.put("carrier", GiftData.carrierCode);
	
			jsonObject.put("app_key", GiftData.appKey);
			
			array.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	private static JSONArray buildGiftResult() {
		JSONArray array = null;
		try {
			JSONObject jsonObject = new JSONObject();

			array = new JSONArray();
			
			// A gift result identifies the device by uuid only.
			jsonObject.put("uuid", GiftData.uuid);
			
			array.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}
}
