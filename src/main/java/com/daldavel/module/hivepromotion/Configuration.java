package com.daldavel.module.hivepromotion;

import android.app.Activity;
import android.content.Context;

import com.daldavel.module.C2SModuleConstants;
import com.daldavel.module.hivepromotion.impl.ConfigurationImpl;

import d.h.a.a.a.c.c_2;
import d.h.a.b.d_2;
import d.h.a.b.e_2;
import d.h.a.b.j.g_2;

/**
 * Set the module settings that you need.<br><br>
 *
 * You may set the configuration that you need before calling any other HivePromotion functions.<br><br>
 *
 * 모듈에 설정되어야 하는 값들은 다른 모듈 함수들을 호출하기 전에 이 클래스의 함수들을 통해 설정해주시기 바랍니다.
 */
public class Configuration {

	/**
	 * Specifies the zone of HivePromotion.
	 *
	 * SANDBOX is used for development, TEST is used for quality assurance and
	 * REAL is used in production mode.
	 *
	 *
	 * HivePromotion의 ZONE을 지정하기 위한 변수입니다.
	 *
	 * SANDBOX는 개발서버로 개발단계에서 사용되며, TEST는 품질 보증용(QA) 서버입니다.
	 * REAL은 상용화 되었을 때 사용되는 서버입니다.
	 */
	public enum ZoneType {
		SANDBOX("sandbox"),
		TEST("test"),
		REAL("real");

		public String value;

		ZoneType(String value) {
			this.value = value;
		}

		/** @return This returns value that enum object has. */
		public String getValue() {
			return value;
		}
	}

	/**
	 * Process-wide state shared by every caller; these are static, so the last set call wins.
	 */
	public static Context context;
	public static Activity activity;
	public static boolean isLandscapeForHivePromotion;

	/**
	 * Sets a {@code Context}.
	 *
	 * @param context {@code Context} object used in HivePromotion module.
	 */
	public static void setContext(Context context) {
		Configuration.context = context;
	}

	/**
	 * Returns a {@code Context}.
	 *
	 * @return {@code Context} object used in HivePromotion module.
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Sets an {@code Activity}.
	 *
	 * @param activity An {@code Activity} used in HivePromotion module.
	 */
	public static void setActivity(Activity activity) {
		Configuration.activity = activity;
		// The activity also becomes the module context, so setActivity alone is enough for code
		// that reads getContext.
		setContext(activity);

		// Orientation is sampled once here; later rotation does not change
		// isLandscapeForHivePromotion until setActivity is called again. A null activity throws
		// here after the fields are already assigned.
		int mod = activity.getResources().getConfiguration().orientation;
		isLandscapeForHivePromotion = mod == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Returns an {@code Activity}.
	 *
	 * @return {@code Activity} used in HivePromotion module.
	 * @see {@link #setActivity}
	 */
	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Sets the Zone to be used in HivePromotion module.
	 *
	 * @param zone Enum set in {@link ZoneType}.
	 * <li>SANDBOX is used in development stage.
	 * <li>TEST is used in user test stage.
	 * <li>REAL is used in service stage like real service.
	 * @see {@link #getZone}
	 */
	public static void setZone(ZoneType zone) {
		ConfigurationImpl.getInstance().setZone(zone);
	}

	/**
	 * Returns a zone.
	 *
	 * @return HIVEZone Zone of HivePromotion module currently.
	 * @see {@link #setZone}
	 */
	public static ZoneType getZone() {
		return ConfigurationImpl.getInstance().getZone();
	}

	/**
	 * Sets whether log calls will be logged by M2LogManager.
	 *
	 * @param bool A {@link Boolean} indicates whether log calls will be logged by M2logManager.
	 */
	public static void setUseLog(Boolean bool) {
		ConfigurationImpl.getInstance().setUseLog(bool);
	}

	/**
	 * Returns whether log calls will be logged by M2LogManager.
	 *
	 * @return Boolean returns current value whether log calls will be logged by M2logManager.
	 */
	public static Boolean getUseLog() {
		return ConfigurationImpl.getInstance().getUseLog();
	}

	/**
	 * Sets application ID in string.
	 *
	 * @param appId Application ID.
	 * @see {@link #getAppId}
	 */
	public static void setAppId(String appId) {
		ConfigurationImpl.getInstance().setAppId(appId);
	}

	/**
	 * Returns application ID in string.
	 *
	 * @return String of Application ID currently.
	 * @see {@link #setAppId}
	 */
	public static String getAppId() {
		return ConfigurationImpl.getInstance().getAppId();
	}

	/**
	 * Sets engagement query data.
	 *
	 * @param engagementQueryData {@link String}
	 */
	public static void setEngagementQueryData(String engagementQueryData) {
		ConfigurationImpl.getInstance().setEngagementQueryData(engagementQueryData);
	}

	/**
	 * Returns engagement query data.
	 *
	 * @return String of engagement query data.
	 */
	public static String getEngagementQueryData() {
		return ConfigurationImpl.getInstance().getEngagementQueryData();
	}

	/**
	 * Sets vendor ID in string.
	 *
	 * @param vid Vendor ID.
	 */
	public static void setVid(String vid) {
		ConfigurationImpl.getInstance().setVid(vid);
	}

	/**
	 * Returns vendor ID in string.
	 *
	 * @return String of Vendor ID currently.
	 */
	public static String getVid() {
		return ConfigurationImpl.getInstance().getVid();
	}

	/**
	 * Sets user ID in string.
	 *
	 * @param uid User ID.
	 * @see {@link #getUid}
	 */
	public static void setUid(String uid) {
		ConfigurationImpl.getInstance().setUid(uid);
	}

	/**
	 * Returns user ID in string.
	 *
	 * @return String user ID currently.
	 * @see {@link #setUid}
	 */
	public static String getUid() {
		return ConfigurationImpl.getInstance().getUid();
	}

	/**
	 * Returns Server ID.
	 *
	 * @return String of Server ID currently.
	 */
	public static String getServerId() {
		return ConfigurationImpl.getInstance().getServerId();
	}

	/**
	 * Returns Android Advertising Id.
	 *
	 * @return String of Android Advertising ID currently.
	 */
	public static String getAdvertisingId() {
		return ConfigurationImpl.getInstance().getAdvertisingId();
	}

	/**
	 * Returns device ID in string.
	 *
	 * @return String of Device ID currently.
	 */
	public static String getDid() {
		return ConfigurationImpl.getInstance().getDid();
	}

	/**
	 * Returns true when HivePromotion is initialized in landscape mode.
	 *
	 * @return true when HivePromotion module is initiated as landscape.
	 */
	public static boolean getIsLandscape() {
		// Reflects the orientation captured by the last setActivity call, false if it was never
		// called.
		return isLandscapeForHivePromotion;
	}

	// Youtube Developer Id
	public static String getYoutubeDeveloperId() {
		return ConfigurationImpl.getInstance().getYoutuveDeveloperId();
	}

	/**
	 * Set the timeout until a connection is established.
	 *
	 * @param HTTPconnectTimeout Set the timeout value in milliseconds.
	 * @see {@link #getHttpConnectTimeout}
	 */
	public static void setHttpConnectTimeout(int HTTPconnectTimeout) {
		ConfigurationImpl.getInstance().setHttpConnectTimeout(HTTPconnectTimeout);
	}

	/**
	 * Get the timeout until a connection is established.
	 *
	 * @return int returns HTTP connect timeout currently.
	 * @see {@link #setHttpConnectTimeout}
	 */
	public static int getHttpConnectTimeout() {
		return ConfigurationImpl.getInstance().getHttpConnectTimeout();
	}

	/** Sets the timeout until the whole request completed.
	 *
	 * @param HTTPreadTimeout Set the timeout value in milliseconds.
	 * @see {@link #getHttpReadTimeout}
	 */
	public static void setHttpReadTimeout(int HTTPreadTimeout) {
		ConfigurationImpl.getInstance().setHttpReadTimeout(HTTPreadTimeout);
	}

	/**
	 * Gets the timeout until the whole request completed.
	 *
	 * @return long Returns Http read timeout currently.
	 * @see {@link #setHttpReadTimeout}
	 */
	public static long getHttpReadTimeout() {
		return ConfigurationImpl.getInstance().getHttpReadTimeout();
	}

	/**
	 * Specifies whether the banner uses the cutout area on devices that support cutout.
	 *
	 * @param _useCutout Whether the banner uses the cutout area.
	 * @see {@link #getUseCutout}.
	 */
	public static void setUseCutout(Boolean _useCutout) {
		ConfigurationImpl.getInstance().setUseCutout(_useCutout);
	}

	/**
	 * Returns whether the banner uses the cutout area on devices that support cutout.
	 *
	 * @return Boolean whether the banner uses the cutout area.
	 * @see {@link #setUseCutout}.
	 */
	public static Boolean getUseCutout() {
		return ConfigurationImpl.getInstance().getUseCutout();
	}

	/**
	 * Returns the prefer advertising API result.
	 *
	 * @return 1 Means the application has an prefer advertising API which now uses limited advertising tracking.
	 */
	public static int getIsLimitAdTracking() {
		return ConfigurationImpl.getInstance().getIsLimitAdTracking();
	}

	/**
	 * Gets HiveSDK Version.
	 *
	 * @return String returns version String value that Hive Android SDK used.
	 */
	public static String getHIVEVersion() {
		return C2SModuleConstants.Version;
	}

	/**
	 * Returns the HivePromotion module version string.
	 *
	 * @return {@link String}
	 */
	public static String getHivePromotionModuleVersion() {
		return "4.2.5";
	}

	/**
	 * Set HivePromotion Image Loader default configuration.
	 */
	public static void setImageLoaderConfiguration() {
		// Without a context the image loader is left unconfigured and the call does nothing.
		if(getContext() != null) {
			e_2.b_2 config = new e_2.b_2(getContext());
			config.b(3);
			config.b();
            config.a(new c_2());
			// Byte limit passed to the loader builder: 50 * 1024 * 1024 = 52,428,800 bytes.
			config.a(50 * 1024 * 1024);
			// Queue order for loading tasks is first in, first out.
			config.a(g_2.FIFO);
			// The built configuration is handed to the shared loader instance, so this should run
			// before images are loaded.
			d_2.b().a(config.a());
		}
	}


	/**
	 * Sets the PromotionDownloadInfoVersion.
	 */
	public static void setPromotionDownloadInfoVersion() {
		ConfigurationImpl.getInstance().setPromotionDownloadInfoVersion();
	}

    /**
     * Get the PromotionDownloadInfoVersion
     *
     * @return {@link String}
     */
	public static String getPromotionDownloadInfoVersion(){
		return ConfigurationImpl.getInstance().getPromotionDownloadInfoVersion();
	}

	/**
	 * Returns The hive SDK version Reference in Promotion.
	 *
	 * @return {@link String}
	 */
	public static String getReferenceSDKVersion() {
		return ConfigurationImpl.getInstance().getReferenceSDKVersion();
	}
}
