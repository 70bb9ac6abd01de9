package com.galvivo.analytics

import android.os.Build
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.HiveTime
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.analytics.AnalyticsLog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Queues the library's logs and sends them to the log server every AnalyticsImpl.analyticsSendCycleSeconds,
 * at most AnalyticsImpl.analyticsSendLimit at once; logs of a failed send wait for the next.
 */
internal object AnalyticsLogTransfer {

    private val logs = ArrayList<JSONObject>()

    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }

    init {
        schedule()
    }

    private fun schedule() {
        executor.schedule({
            send()
            schedule()
        }, (AnalyticsImpl.analyticsSendCycleSeconds * 1000).toLong(), TimeUnit.MILLISECONDS)
    }

    /** Queues [body]; false when the queue is full. */
    @Synchronized
    fun sendAnalyticsLog(body: JSONObject): Boolean {
        if (logs.size >= AnalyticsImpl.analyticsQueueLimit) return false
        logs.add(addLogBody(body))
        return true
    }

    /** Queues a remote-logging line, which the queue's limit does not hold back. */
    @Synchronized
    fun sendDebugLog(body: JSONObject): Boolean = logs.add(addLogBody(body))

    private fun addLogBody(body: JSONObject) = body.apply {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        put("dateTime", formatter.format(HiveTime.getHiveTimeTimestamp()))
        put("guid", UUID.randomUUID().toString().replace("-", ""))
        put("vid", HiveLifecycle.account.vid ?: "")
        put("did", HiveLifecycle.account.did ?: "")
        put("server_id", ConfigurationImpl.serverId)
        if (!has("category")) put("category", "hive_user_entry_log")
    }

    /** Sends the queued logs now, at once; false when none went. */
    fun send(): Boolean {
        val batch = synchronized(this) {
            logs.take(AnalyticsImpl.analyticsSendLimit).also { logs.removeAll(it) }
        }
        if (batch.isEmpty()) return false

        val protocol = Protocol<AnalyticsLog>().apply {
            setParam(HiveKeys.KEY_appId, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_appVer, Android.getAppVersion())
            setParam(HiveKeys.KEY_company, ConfigurationImpl.company)
            setParam(HiveKeys.KEY_companyIndex, ConfigurationImpl.companyIndex)
            setParam(HiveKeys.KEY_country, Platform.country)
            setParam(HiveKeys.KEY_device_language, Platform.language)
            setParam(HiveKeys.KEY_gameLanguage, ConfigurationImpl.getHiveLanguage())
            setParam(HiveKeys.KEY_model, Build.MODEL)
            setParam(HiveKeys.KEY_os, "A")
            setParam(HiveKeys.KEY_osVer, Build.VERSION.RELEASE)
            setParam(HiveKeys.KEY_sdkVer, com.prilerex.hivecore.Configuration.sdkVersion)
            setParam(HiveKeys.KEY_logBody, JSONArray(batch))
        }.request()

        if (!protocol.response.isSuccess) {
            synchronized(this) { logs.addAll(0, batch) }
        }
        return protocol.response.isSuccess
    }
}
