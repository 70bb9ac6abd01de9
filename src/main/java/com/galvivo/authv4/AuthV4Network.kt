package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.prilerex.hiveprotocol.provision.Provision as ProvisionProtocol
import java.util.TimeZone

/**
 * The v4 sign-in's server calls.
 */
object AuthV4Network {

    /** A provision reply as a ResultAPI: a network error, the server's error, or success. */
    fun toResultAPI(response: ProvisionProtocol.ProvisionResponse): ResultAPI = when {
        response.result.isFailure ->
            ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError, response.result.message)
        response.isSuccess -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, response.resultMsg)
        else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError, response.resultMsg)
    }

    object Provision {

        /** Asks the provision server for the app's metadata, which Configuration then holds. */
        fun getMetadataInitInteraction(callback: (ResultAPI) -> Unit) {
            val offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
            Protocol { MetadataInitInteraction() }.apply {
                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
                    setParam(HiveKeys.KEY_os, "A")
                    setParam(HiveKeys.KEY_sdk_version, com.prilerex.hivecore.Configuration.sdkVersion)
                    setParam(HiveKeys.KEY_country, ConfigurationImpl.hiveCountry)
                    setParam(HiveKeys.KEY_device_country, Platform.country)
                    setParam(HiveKeys.KEY_os_version, android.os.Build.VERSION.RELEASE)
                    setParam(HiveKeys.KEY_timestamp, System.currentTimeMillis().toString())
                    setParam(HiveKeys.KEY_timezone_offset, "%+03d%02d".format(offsetSeconds / 3600, Math.abs(offsetSeconds / 60 % 60)))
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] getMetadataInitInteraction Exception: $e")
                }
            }.request {
                callback(toResultAPI(it.response))
            }
        }
    }
}
