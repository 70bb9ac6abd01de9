package com.galvivo.analytics

import android.content.Context
import android.content.Intent
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import org.json.JSONObject

/**
 * The library's analytics: the user's entry funnel and server choice go to the platform's log server, events and
 * revenue to the trackers (Adjust, AppsFlyer, Singular).
 */
object AnalyticsImpl {

    /** Seconds between two sends of the queued logs. */
    var analyticsSendCycleSeconds = 5f

    /** The most logs that wait to be sent; more are dropped. */
    var analyticsQueueLimit = 1000

    /** The most logs sent at once. */
    var analyticsSendLimit = 100

    private val usedFunnels = HashSet<FunnelsTrack>()

    /** Logs that the user reached [funnelsTrack]; each step is logged once a run. */
    fun sendUserEntryFunnelsLogs(funnelsTrack: FunnelsTrack) {
        if (!usedFunnels.add(funnelsTrack)) return
        AnalyticsLogTransfer.sendAnalyticsLog(
            JSONObject().put("category", "hive_user_entry_log").put("sectionId", funnelsTrack.value)
        )
    }

    fun sendLoginServerSelectLog() {
        AnalyticsLogTransfer.sendAnalyticsLog(JSONObject().put("category", "hive_login_server_select_log"))
    }

    fun onReferrerReceive(context: Context, intent: Intent) = AnalyticsProviderAdapter.onReferrerReceives(context, intent)

    fun sendEvent(eventName: String) = AnalyticsProviderAdapter.sendEvents(eventName)

    fun sendRevenueEvent(analyticsRevenue: AnalyticsRevenue) =
        AnalyticsProviderAdapter.sendRevenueEvents("purchase", analyticsRevenue)

    fun setEnableProvider(providerName: String, enable: Boolean) =
        AnalyticsProviderAdapter.setEnableProvider(providerName, enable)

    enum class FunnelsTrack(val value: Int) {
        CREATE_ANALYTICS_ID(400),
        PERMISSION_POPUP(410),
        NOTICE_POPUP(420),
        AGREEMENT_POPUP(430),
        SELECT_SERVER(500),
        SERVER_MAINTENANCE_POPUP(600),
        ADDITIONAL_DOWNLOAD(700),
        ADDITIONAL_DOWNLOAD_COMPLETE(800),
        LOGIN(900),
        PROMOTION_BANNER(1000)
    }

    /** A purchase to report: [price] as the store gives it. */
    class AnalyticsRevenue {
        var title = ""
        var description = ""
        var itemCount = 0
        var currency = ""
        var price = ""
        var pid = ""
        var refId = ""

        @get:JvmName("priceDoubleProp")
        val priceDouble: Double
            get() = price.toDoubleOrNull() ?: 0.0

        fun getPriceDouble() = priceDouble

        override fun toString() =
            "AnalyticsRevenue(title=$title, itemCount=$itemCount, price=$price $currency, pid=$pid, refId=$refId)"
    }
}
