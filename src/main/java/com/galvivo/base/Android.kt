package com.galvivo.base

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.galvivo.Configuration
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

    /** The push token's key in [hwIds]. */
    const val HW_IDS_DEVICE_TOKEN = "device_token"

    val packageName: String?
        get() = try {
            Configuration.context.packageName
        } catch (e: Exception) {
            null
        }

    @get:JvmName("appVersionProp")
    val appVersion: String? get() = getAppVersion()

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

    private fun toJSONValue(value: Any?): Any? = when (value) {
        is DataModel -> value.toJSON()
        is Array<*> -> JSONArray().apply { value.filterNotNull().forEach { put(toJSONValue(it)) } }
        is Iterable<*> -> JSONArray().apply { value.filterNotNull().forEach { put(toJSONValue(it)) } }
        is Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), toJSONValue(v)) } }
        else -> value
    }
}
