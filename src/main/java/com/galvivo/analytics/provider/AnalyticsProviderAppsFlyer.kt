/*
 * Adapts the AppsFlyer SDK to the shared analytics provider interface. init loads a caller-name to
 * AppsFlyer-name event map from the provider JSON, resolves the dev key, registers a conversion
 * listener, starts tracking and passes the push token to the SDK. sendEvent logs only names found
 * in that map, so init must run first. sendRevenueEvent sends a purchase, and setCustomUserId sets
 * or clears the user id. Each send method returns at once while isEnable() is false.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import android.util.Log

import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.SingleInstallBroadcastReceiver
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.HiveActivity
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Property

import org.json.JSONArray

internal object AnalyticsProviderAppsFlyer : AnalyticsProviderAdapter(
    AnalyticsProviderAdapter.AnalyticsProviderType.APPSFLYER
) {

    private const val KEY_events = "events"
    private const val KEY_event = "event"
    private const val KEY_key = "@key"
    private const val KEY_name = "@name"
    private const val KEY_value = "@value"

    /**
     * "event" may be an array, which is used as is, or a single object, which is wrapped in a
     * one-element array. With no "events" object the result is an empty array. It is built once,
     * on first access.
     */
    private val events: JSONArray by lazy {
        providerJsonObject.optJSONObject(KEY_events)?.let { _events ->
            _events.optJSONArray(KEY_event).let dot2@{
                if (it != null) return@dot2 it
                JSONArray().apply {
                    _events.optJSONObject(KEY_event)?.also { _json -> put(_json) }
                }
            }
        } ?: JSONArray()
    }

    private fun setProviderEventData() {
        events.length().also { _length ->
            if (_length > 0) {
                var i = 0
                do {
                    events.optJSONObject(i++)?.also { _json ->
                        try {
                            val name = _json.getString(KEY_name)
                            val value = _json.getString(KEY_value)
                            if (!name.isBlank() && !value.isBlank()) providerEvent[name] = value
                        } catch (_: Exception) {
                        }
                    }
                } while (i < _length)
            }
        }
    }

    private val KEY by lazy {
        if (Configuration.appsflyerKey.isBlank()) providerJsonObject.optString(KEY_key, "") else Configuration.appsflyerKey
    }

    /**
     * The event map is filled before the key check, so it is set even when init returns false for
     * a blank key.
     */
    override fun init(did: String?, analyticsId: String?): Boolean {
        // 이벤트 설정 먼저
        setProviderEventData()
        if (KEY.isBlank()) {
            Log.i("HIVE", "AppsFlyer key empty ")
            return false
        }

        val initContext = HiveCoreInitProvider.initContext
        // Only successful conversion data is used: each attribute is logged at debug level, and
        // the other callbacks do nothing.
        val af: AppsFlyerConversionListener? = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                for (attr in conversionData.keys) {
                    Log.d("HIVE", "attribute: $attr = " + conversionData[attr])
                }
            }

            override fun onConversionDataFail(errorMessage: String) {}
            override fun onAppOpenAttribution(conversionData: Map<String, String>) {}
            override fun onAttributionFailure(errorMessage: String) {}
        }

        AppsFlyerLib.getInstance().init(KEY, af, initContext.applicationContext)

        // start runs only when an activity exists, and it uses that activity's application.
        HiveActivity.run {
            if (isActivityInitialized()) AppsFlyerLib.getInstance().start(recentActivity.application)
        }

        AppsFlyerLib.getInstance().logEvent(initContext, null, null)

        // The token is read from property "push.regid_fcm", with "" as the default.
        AppsFlyerLib.getInstance().updateServerUninstallToken(
            initContext.applicationContext, Property.INSTANCE.getValue("push.regid_fcm", "")
        )

        return true
    }

    /**
     * 설치 수신
     */
    override fun onReferrerReceive(context: Context, intent: Intent) {
        SingleInstallBroadcastReceiver().onReceive(context, intent)
    }

    override fun sendEvent(eventName: String) {
        if (!isEnable()) return
        // Example: if the map holds "login" -> "af_login", sendEvent("login") logs "af_login" with
        // empty parameters. An unmapped name sends nothing.
        if (providerEvent.isNotEmpty()) providerEvent[eventName]?.also { name ->
            AppsFlyerLib.getInstance().logEvent(HiveCoreInitProvider.initContext, name, HashMap())
        }
    }

    /**
     * eventName is not used, and the event type is always PURCHASE. Revenue and quantity are
     * always set. Currency, description, refId, pid and title are added only when non-null.
     */
    override fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue) {
        if (!isEnable()) return
        val afmap = HashMap<String, Any>()
        afmap[AFInAppEventParameterName.REVENUE] = analyticsRevenue.priceDouble
        analyticsRevenue.currency?.also { afmap[AFInAppEventParameterName.CURRENCY] = it }
        afmap[AFInAppEventParameterName.QUANTITY] = analyticsRevenue.itemCount
        
        analyticsRevenue.description?.also { afmap[AFInAppEventParameterName.CONTENT] = it }
        analyticsRevenue.refId?.also { afmap[AFInAppEventParameterName.RECEIPT_ID] = it }
        analyticsRevenue.pid?.also { afmap["custsom_product_id"] = it }
        analyticsRevenue.title?.also { afmap[AFInAppEventParameterName.CONTENT_TYPE] = it }

        AppsFlyerLib.getInstance().logEvent(
            HiveCoreInitProvider.initContext, AFInAppEventType.PURCHASE, afmap
        )
    }

    /**
     * sdk를 사용하는 유저의 식별 키를 설정
     */
    override fun setCustomUserId(userId: String?) {
        if (!isEnable()) return
        // A null or blank id is passed as null, which clears the customer user id.
        if (!userId.isNullOrBlank()) AppsFlyerLib.getInstance().setCustomerUserId(userId) // 로그인 유저 아이디 설정
        else AppsFlyerLib.getInstance().setCustomerUserId(null)
    }
}
