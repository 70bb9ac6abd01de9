package com.rentevo.circle.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rentevo.circle.CircleManager;
import com.rentevo.nexus2.cpi.DeviceInfo;
import com.rentevo.push.AppConfig;

import org.json.JSONArray;

/**
 * Circle's settings: the values of circleConfig.conf, what the platform server tells at start-up,
 * and the terms (auth) state, which is kept in the preferences file "MyPrefsFile".
 */
public class CircleSettings {
	public static final int AUTH_NONE = 0;
	public static final int AUTH_PENDING = 1;
	public static final int AUTH_CONFIRMED = 2;
	public static final int AUTH_BLOCKED = 3;

	// flags the platform server sets at start-up
	public static final int FLAG_AUTH = 1;
	public static final int HIDE_HTTP_ERRORS = 2;
	public static final int CONNECTED = 4;
	public static final int LOCAL_PUSH_FLAG = 8;
	public static final int taskCheckFlag = 16;

	// bits of aDisableOptions, as DisableOptions makes them
	public static final int OPT_GV_AUTH = 1;
	public static final int OPT_ROOTING_CHECK = 4;
	public static final int OPT_CIH_CHECK = 16;
	public static final int OPT_SERVER_PUSH_MESSAGE = 32;
	public static final int OPT_CIH_NETCHECK_PASS = 512;

	public static final int MARKET_GOOGLE = 1;
	public static final int MARKET_C2DM = 2;

	/** Stored with an accepted terms page; 1 lets a pending acceptance count as confirmed. */
	public static int authNeedConfirm;

	private static byte corp, saleCode, authServerType, circleMode, rooted;
	private static int membershipCode, gid, company, pushServerType, disableOptions, flags, subType;
	private static String componentName, flurryKey, cihEmbers, cpiAppKey, appVersion, gcmSenderId;
	private static String sktAid, ktAid, ktCid, lguAppId, lguArmId;
	private static String addressId, eventId, callback;
	private static boolean netEncrypt, debugMode, testServer;
	private static String downloadUrl, downloadFileName, carrier, requestParams = "";
	private static long downloadFileSize;

	public static void setCooperationCode(byte code) { corp = code; }
	public static void setMembershipCode(int code) { membershipCode = code; }
	public static void setComponentName(String name) { componentName = name; }
	public static void setGid(int id) { gid = id; }
	public static void setCompany(int code) { company = code; }
	public static void setSaleCode(byte code) { saleCode = code; }
	public static void setFlurryKey(String key) { flurryKey = key; }
	public static void setNetEncrypt(boolean on) { netEncrypt = on; }
	public static void setDebugMode(boolean on) { debugMode = on; }
	public static void setTestServer(boolean on) { testServer = on; }
	public static void setCihEmbers(String embers) { cihEmbers = embers; }
	public static void setAuthServerType(byte type) { authServerType = type; }
	public static void setPushServerType(int type) { pushServerType = type; }
	public static void setCircleMode(byte mode) { circleMode = mode; }
	public static void setDisableOptions(int mask) { disableOptions = mask; }
	public static void setCpiAppKey(String key) { cpiAppKey = key; }
	public static void setAppVersion(String version) { appVersion = version; }
	public static void setSktAid(String id) { sktAid = id; }
	public static void setKtAid(String id) { ktAid = id; }
	public static void setKtCid(String id) { ktCid = id; }
	public static void setLguAppId(String id) { lguAppId = id; }
	public static void setLguArmId(String id) { lguArmId = id; }
	public static void setRooted(byte value) { rooted = value; }
	public static void setAddressId(String id) { addressId = id; }
	public static void setEventId(String id) { eventId = id; }
	public static void setCallback(String uri) { callback = uri; }
	public static void setSubType(int type) { subType = type; }

	/** Several ids give one comma-separated sender list. */
	public static void setGcmSenderIds(JSONArray ids) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			b.append(i > 0 ? "," : "").append(ids.optString(i));
		}
		gcmSenderId = b.toString();
	}

	/** What the platform server told at the last start-up; read again by commit() next launch. */
	public static void setStartupFlags(Context context, int serverFlags, int needConfirm) {
		prefs(context).edit().putInt("flags", serverFlags).putInt("need_confirm", needConfirm).commit();
		flags = serverFlags;
		authNeedConfirm = needConfirm;
	}

	/**
	 * Called once the values are set: takes the server's flags, the carrier, and builds the query
	 * that the checker URLs are sent with.
	 */
	public static void commit() {
		Context context = CircleManager.getInstance().getActivity();
		flags = prefs(context).getInt("flags", 0);
		authNeedConfirm = prefs(context).getInt("need_confirm", 0);
		carrier = DeviceInfo.getNetworkOperatorCode(context);
		requestParams = "?gid=" + gid + "&company=" + company + "&sale_cd=" + saleCode + "&corp=" + corp
				+ "&market=" + getMarket() + "&app_version=" + appVersion + "&carrier=" + carrier
				+ "&embers=" + cihEmbers + "&rooted=" + rooted;
	}

	/** The expansion file that the config names is fetched from the publisher server. */
	public static void initExpansionFile(Activity activity, String version, String fileName, long fileSize) {
		downloadFileName = fileName;
		downloadFileSize = fileSize;
		downloadUrl = AppConfig.serverUrl("https://live.publisher.example/expansion/" + version + "/" + fileName);
	}

	public static String getExpansionFileVersion() { return appVersion; }
	public static String getDownloadUrl() { return downloadUrl; }
	public static String getDownloadFileName() { return downloadFileName; }
	public static long getDownloadFileSize() { return downloadFileSize; }

	public static boolean isOptionDisabled(int option) { return (disableOptions & option) != 0; }
	public static boolean isSet(int flag) { return (flags & flag) != 0; }
	public static boolean isNetworkRequired() { return !isOptionDisabled(OPT_CIH_NETCHECK_PASS); }
	public static boolean isDebugMode() { return debugMode; }
	public static boolean isNetEncrypt() { return netEncrypt; }
	public static boolean isTestServer() { return testServer; }
	public static int getGameId() { return gid; }
	public static int getCompanyCode() { return company; }
	public static int getSaleCode() { return saleCode; }
	public static int getMarket() { return MARKET_GOOGLE; }
	public static int getCorp() { return corp; }
	public static int getMembershipType() { return membershipCode; }
	public static int getServerType() { return authServerType; }
	public static int getSubType() { return subType; }
	public static String getCarrier() { return carrier; }
	public static String getFlurryApiKey() { return flurryKey; }
	public static String getAppVersion() { return appVersion; }
	public static String getGcmSenderId() { return gcmSenderId; }
	public static String getCpiAppKey() { return cpiAppKey; }
	public static String getRequestParams() { return requestParams; }

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	public static int getAuthState(Context context) { return prefs(context).getInt("auth_state", AUTH_NONE); }
	public static void setAuthState(Context context, int state) { prefs(context).edit().putInt("auth_state", state).commit(); }
	public static void setAuthTime(Context context, long seconds) { prefs(context).edit().putLong("auth_time", seconds).commit(); }
	public static int getAuthFlag(Context context) { return prefs(context).getInt("auth_need_confirm", 0); }
	public static boolean isLaunchReported(Context context) { return prefs(context).getBoolean("launch_reported", false); }
	public static void setLaunchReported(Context context) { prefs(context).edit().putBoolean("launch_reported", true).commit(); }
}
