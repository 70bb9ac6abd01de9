package com.galvivo

import android.content.Context
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.prilerex.hivecore.HiveCoreInitProvider

/**
 * The library's settings: the game's context, the values of res/raw/hive_config.xml (ConfigurationImpl reads
 * them), and the server's metadata.
 */
object Configuration {
    val TAG: String = Configuration::class.java.simpleName

    private var contextField: Context? = null

    /** The game's context; the application's until the game sets one. */
    @get:JvmName("contextProp")
    var context: Context
        get() = contextField ?: HiveCoreInitProvider.initContext
        set(value) {
            contextField = value
            com.galvivo.ui.Configuration.resourceContext = value
        }

    fun getContext() = context

    @get:JvmName("appIdProp")
    var appId: String
        get() = ConfigurationImpl.appId
        set(value) {
            ConfigurationImpl.appId = value
        }

    fun getAppId() = appId

    val hiveSDKVersion: String
        get() = com.prilerex.hivecore.Configuration.sdkVersion

    val referenceSDKVersion: String
        get() = ConfigurationImpl.getReferenceSDKVersion()

    val permissions: Map<HIVEPermissionType, Any?>
        get() = ConfigurationImpl.getPermissions()

    /** The server's metadata value of [key]; [forceReload] asks the server again even when it is known. */
    fun getMetaData(key: String, forceReload: Boolean, listener: GetMetaDataListener) {
        LoggerImpl.apiCalledLog(TAG, "key = $key, forceReload = $forceReload")
        ConfigurationImpl.getMetaData(key, forceReload, listener)
    }

    fun interface GetMetaDataListener {
        fun onGetMetaData(result: ResultAPI, data: String)
    }

    enum class HiveConfigType {
        googleServerClientId, adjustKey, adjustSecretId, adjustInfo1, adjustInfo2, adjustInfo3, adjustInfo4,
        singularKey, appsflyerKey, wechatSecret, wechatPaymentKey
    }

    enum class HIVEPermissionType(val value: String) {
        SDWRITE("sdwrite")
    }
}
