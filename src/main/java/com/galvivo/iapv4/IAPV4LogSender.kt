package com.galvivo.iapv4

import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.AnalyticsImpl.AnalyticsRevenue
import com.galvivo.analytics.logger.LoggerImpl
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import org.json.JSONObject

/**
 * Purchase reports that did not reach the purchase server: kept and sent again once the markets are connected
 * ([doWork]); a report that then gets through sends its revenue.
 */
internal object IAPV4LogSender {
    private class Log(val url: String, val body: String, val analyticsRevenue: AnalyticsRevenue?)

    private val queue = ArrayList<Log>()

    @Synchronized
    fun offer(url: String, body: String, analyticsRevenue: AnalyticsRevenue?) {
        LoggerImpl.d("[HiveIAP] IAPV4LogSender offer: $url")
        queue.add(Log(url, body, analyticsRevenue))
    }

    fun doWork() {
        val logs = synchronized(this) { ArrayList(queue).also { queue.clear() } }
        if (logs.isEmpty()) return
        Thread {
            for (log in logs) {
                val result = try {
                    val response = Network.sync(Request(url = log.url, contentType = Request.ContentType.JSON, body = log.body.toByteArray()))
                    if (response.isSuccess) JSONObject(String(response.content ?: ByteArray(0))).optInt("result", -1) else -1
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] IAPV4LogSender: $e")
                    -1
                }
                if (!IAPV4Network.sendAnalyticsRevenue(result, log.analyticsRevenue)) offer(log.url, log.body, log.analyticsRevenue)
            }
        }.start()
    }
}
