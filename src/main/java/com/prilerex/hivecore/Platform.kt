/*
 * Reports device facts drawn from the Android context held by HiveCoreInitProvider, from Build and
 * from the default Locale. Country and language are cached in private fields once a non-blank
 * value is found. Advertising data is fetched from Play Services on every call, with failures
 * turned into null. Lookups that use the context catch exceptions, log a warning and return null
 * or false.
 */
package com.prilerex.hivecore

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings

import androidx.core.content.PermissionChecker

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.util.Locale

/**
 * Provide device information.
 * */
object Platform {
    /**
     * Null or blank means not yet resolved; the getters retry on each call until a non-blank value
     * is cached, which then stays even if the locale changes.
     */
    private var deviceCountry: String? = null
    private var deviceLanguage: String? = null

    /**
     * Shared by every advertising getter; any exception, such as the one raised when called on the
     * main thread, becomes null.
     */
    private fun getAdvertisingClientInfo(): AdvertisingIdClient.Info? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(HiveCoreInitProvider.initContext)
        } catch (e: Exception) {
            Logger.coreLog("[Platform] getAdvertisingClientInfo() Exception : $e", Logger.LogType.Warning)
            null
        }
    }

    /**
     * This method must be called from the IO thread.
     * */
    fun getAdvertisingId(): String? {
        return getAdvertisingClientInfo()?.id
    }

    /**
     * The callback is invoked on a background thread.
     * Note that AdvertisingId and LimitAdTracking may be null or invalid.
     * */
    fun getAdvertisingInfo(callback: (AdvertisingId: String?, LimitAdTracking: Boolean?) -> Unit) {
        // Each call starts a new thread and runs the callback on it, so callers must switch
        // threads themselves; both arguments are null when the lookup failed.
        Thread {
            var info = getAdvertisingClientInfo()
            callback(info?.id, info?.isLimitAdTrackingEnabled)
        }.start()
    }

    /**
     * The JvmName keeps the property getter from clashing on the JVM with the explicit
     * getAndroidId method; the same applies to the three properties below.
     */
    @get:JvmName("androidIdProp")
    val androidId get() = getAndroidId()

    @get:JvmName("countryProp")
    val country get() = getCountry()

    @get:JvmName("languageProp")
    val language get() = getLanguage()

    @get:JvmName("platformProp")
    val platform get() = getPlatform()

    /**
     * Not cached; the secure settings are read on every call.
     */
    fun getAndroidId(): String? {
        return try {
            Settings.Secure.getString(HiveCoreInitProvider.initContext.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            Logger.coreLog("[Platform] getAndroidId() Exception : $e", Logger.LogType.Warning)
            null
        }
    }

    fun getCountry(): String? {
        if (deviceCountry.isNullOrBlank()) {
            try {
                // Uppercased with Locale.US so the result does not depend on the device locale's
                // case rules.
                deviceCountry = (Locale.getDefault().country)
                    .uppercase(Locale.US)

                // A blank value is logged but kept, so the next call looks it up again.
                if (deviceCountry!!.isBlank())
                    Logger.coreLog("[Platform] getCountry() Error : Country is Empty")
            } catch (e: Exception) {
                Logger.coreLog("[Platform] getCountry() Exception : $e", Logger.LogType.Warning)
            }
        }

        return deviceCountry
    }

    fun getCpuType(): String {
        var type = ""

        // If os.arch is unset, the initial value of type is returned unchanged.
        System.getProperty("os.arch")?.let {
            type = when {
                it.contains("armeabi-v7") -> ""
                it.contains("armeabi") -> ""
                it.contains("86") -> ""
                it.contains("mips") -> ""

                it.contains("aarch64") ||
                 it.contains("") -> ""
                it.contains("") -> ""

                else -> ""
            }
        }

        return type
    }

    fun getDeviceModel() = Build.MODEL

    /**
     * A blocking Play Services call like getAdvertisingId, so it must also run off the main
     * thread.
     */
    fun getIsLimitAdTracking(): Boolean? {
        return getAdvertisingClientInfo()?.isLimitAdTrackingEnabled
    }

    /**
     * @return the device language code in lower case.
     * */
    fun getLanguage(): String? {
        if (deviceLanguage.isNullOrBlank()) {
            try {

                deviceLanguage = (Locale.getDefault().language)
                    .lowercase(Locale.US)

                if (deviceLanguage!!.isBlank())
                    Logger.coreLog("[Platform] getLanguage() Error : Language is Empty")
                if (deviceLanguage == "")
                    deviceLanguage = ""

            } catch (e: Exception) {
                Logger.coreLog("[Platform] getLanguage() Exception : $e", Logger.LogType.Warning)
            }
        }

        return deviceLanguage
    }

    /**
     * Returns null on every call and only logs.
     */
    fun getMacAddress(): String? {
        Logger.coreLog("[Platform] getMacAddress() default null")
        return null
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getMdn(): String? {
        Logger.coreLog("[Platform] getMdn() default null")
        return null
    }

    fun getOsAPILevel() = Build.VERSION.SDK_INT

    fun getOsVersion() = Build.VERSION.RELEASE

    //PERMISSION
    fun isGrantedPermission(permission: String) =
        try {
            // The calling-or-self check also covers a caller coming in through IPC; any exception
            // yields false.
            PermissionChecker.checkCallingOrSelfPermission(HiveCoreInitProvider.initContext, permission) == PermissionChecker.PERMISSION_GRANTED
        } catch (e: Exception) {
            Logger.coreLog("[Platform] isGrantedPermission() Exception : $e", Logger.LogType.Warning)
            false
        }

    fun getPlatform() = ""
}
