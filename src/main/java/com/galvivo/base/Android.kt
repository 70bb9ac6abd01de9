package com.galvivo.base

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import java.io.File
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Device and app facts, and the reflection helpers of the data models.
 */
object Android {

    /** Hardware ids known to the library, each with whether its user passed the age gate. */
    val hwIds: MutableMap<String, Boolean> = HashMap()

    const val HW_IDS_ANDROID_ID = "android_id"
    const val HW_IDS_IMEI = "imei"
    const val HW_IDS_ADVERTISING_ID = "advertising_id"
    const val HW_IDS_IS_LIMIT_AD_TRACKING = "is_limit_ad_tracking"
    const val HW_IDS_VENDOR_ID = "vendor_id"
    const val HW_IDS_DEVICE_TOKEN = "device_token"
    const val HW_IDS_DEVICE_MODEL = "device_model"
    const val HW_IDS_MDN = "mdn"
    const val HW_IDS_MCC = "mcc"
    const val HW_IDS_MNC = "mnc"

    @get:JvmName("appVersionProp")
    val appVersion: String? get() = getAppVersion()

    @get:JvmName("androidIdProp")
    val androidId: String? get() = getAndroidId()

    @get:JvmName("advertisingIdProp")
    val advertisingId: String? get() = getAdvertisingId()

    /** Whether the user limits ad tracking; unknown counts as limited. */
    val isLimitAdTracking: Boolean
        get() = try {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(Configuration.context).isLimitAdTrackingEnabled
        } catch (e: Throwable) {
            true
        }

    @get:JvmName("osVersionProp")
    val osVersion: String get() = getOSVersion()

    val osVersionCode: Int get() = getOSVersionCode()

    @get:JvmName("oSVersionProp")
    val oSVersion: String get() = getOSVersion()


    /** The device's phone number, where the app may read it. */
    val mobileDeviceNumber: String?
        get() = try {
            val context = Configuration.context
            if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_NUMBERS) != android.content.pm.PackageManager.PERMISSION_GRANTED) null
            else (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).line1Number
        } catch (e: Exception) {
            null
        }

    /** Whether one of the usual su binaries is on the device. */
    val isRooting: Boolean
        get() = listOf("/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk", "/sbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su")
            .any { File(it).exists() }

    @get:JvmName("isEmulatorProp")
    val isEmulator: Boolean get() = isEmulator()

    fun isEmulator(): Boolean = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")

    fun getDisplaySize(activity: Activity): Point = Point().also { activity.windowManager.defaultDisplay.getSize(it) }

    fun getRealDisplaySize(activity: Activity): Point = Point().also { activity.windowManager.defaultDisplay.getRealSize(it) }

    /** [data] with its maps as JSON objects and its lists as JSON arrays. */
    fun mapToJSON(data: Any?): Any? = when (data) {
        is Map<*, *> -> JSONObject().apply { data.forEach { (k, v) -> put(k.toString(), mapToJSON(v)) } }
        is Iterable<*> -> JSONArray().apply { data.forEach { put(mapToJSON(it)) } }
        else -> data
    }

    val packageName: String?
        get() = try {
            Configuration.context.packageName
        } catch (e: Exception) {
            null
        }


    fun getAppVersion(): String? = try {
        Configuration.context.run { packageManager.getPackageInfo(packageName, 0).versionName }
    } catch (e: Exception) {
        null
    }

    fun internalGetAndroidId(): String? =
        Settings.Secure.getString(Configuration.context.contentResolver, Settings.Secure.ANDROID_ID)

    fun getAndroidId(): String? = try {
        internalGetAndroidId()
    } catch (e: Exception) {
        null
    }

    fun getAdvertisingId(): String? = try {
        AdvertisingIdClient.getAdvertisingIdInfo(Configuration.context).id
    } catch (e: Exception) {
        null
    }

    @get:JvmName("deviceModelProp")
    val deviceModel: String get() = Build.MODEL ?: ""

    fun getDeviceModel(): String? = deviceModel

    /** The device's country (of its locale). */
    @get:JvmName("countryProp")
    val country: String get() = Locale.getDefault().country

    fun getCountry() = country

    /** The device's language (of its locale), in lower case. */
    @get:JvmName("languageProp")
    val language: String get() = Locale.getDefault().language.lowercase(Locale.US)

    fun getLanguage() = language

    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getOSVersionCode(): Int = Build.VERSION.SDK_INT

    /** Whether Google Play services is installed on the device. */
    fun isGooglePlayServicesAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0) != null
    } catch (e: Exception) {
        false
    }

    /** [key]'s text in [json], or [defStr] when there is none or it is an empty object. */
    fun jsonOptString(json: JSONObject?, key: String, defStr: String): String =
        json?.optString(key, defStr)?.takeIf { it != "{}" } ?: defStr

    /** [o]'s public fields that are set, as JSON: arrays and lists as arrays, maps and models as objects. */
    fun fieldToJSON(o: Any): JSONObject {
        val json = JSONObject()
        fieldToMap(o).forEach { (name, value) -> json.put(name, toJSONValue(value)) }
        return json
    }

    /** [o]'s public fields that are set, enums by name. */
    fun fieldToMap(o: Any): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        for (field in o.javaClass.fields) {
            try {
                val value = field.get(o) ?: continue
                map[field.name] = if (value is Enum<*>) value.name else value
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return map
    }

    fun getAppVersionCode(): Long = Configuration.context.run { packageManager.getPackageInfo(packageName, 0).longVersionCode }

    /** Whether Google Play services is installed; no dialog is shown ([showErrorDialog] is not used). */
    fun isGooglePlayServicesAvailable(context: Context, showErrorDialog: Boolean) = isGooglePlayServicesAvailable(context)

    /** Runs [runnable] now on the main thread, or posts it there. */
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }

    /** Ends the game: every activity of its task. */
    fun finish() = HiveActivity.getRecentActivity().finishAffinity()

    private fun toJSONValue(value: Any?): Any? = when (value) {
        is DataModel -> value.toJSON()
        is Array<*> -> JSONArray().apply { value.filterNotNull().forEach { put(toJSONValue(it)) } }
        is Iterable<*> -> JSONArray().apply { value.filterNotNull().forEach { put(toJSONValue(it)) } }
        is Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), toJSONValue(v)) } }
        else -> value
    }
}
