/*
 * Connects the provider reached through b, c and d to the shared analytics provider interface. It
 * loads the same event map and key rule as the AppsFlyer provider, and init needs both an @id and
 * a key. Revenue events carry a SHA1 hash of the purchase fields. Each send method returns early
 * while isEnable() is false, and sendEvent needs init to have filled the map.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.Logger
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Crypto
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

import org.json.JSONArray

import t.l.a.b
import t.l.a.c
import t.l.a.d

internal object AnalyticsProviderSingular: AnalyticsProviderAdapter(
    AnalyticsProviderAdapter.AnalyticsProviderType.SINGULAR
) {

    private const val KEY_events = "events"
    private const val KEY_event = "event"
    private const val KEY_id = "@id"
    private const val KEY_key = "@key"
    private const val KEY_name = "@name"
    private const val KEY_value = "@value"

    /**
     * An array is used as is, a single object is wrapped in a one-element array, and a missing
     * "events" object yields an empty array.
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

    /**
     * Singular 데이터 설정
     */
    private val ID by lazy {
        // The id comes only from the provider JSON, with no configuration override. A blank value
        // makes init fail.
        providerJsonObject.optString(KEY_id, "")
    }

    private val KEY by lazy {
        // A non-blank Configuration.singularKey wins over the JSON @key.
        if (Configuration.singularKey.isBlank()) providerJsonObject.optString(KEY_key, "") else Configuration.singularKey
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

    /**
     * The events are loaded before the id and key check, so the map is set even when init returns
     * false.
     */
    override fun init(did: String?, analyticsId: String?): Boolean {
        // 이벤트 설정 먼저
        setProviderEventData()

        if (ID.isBlank() || KEY.isBlank()) return false

        // ID and KEY go to c, whose j field is set from Logger.logEnable before it is handed to
        // b.d with the init context.
        b.d(HiveCoreInitProvider.initContext, c(ID, KEY).also {
            it.j = Logger.logEnable
        })

        b.h(Property.INSTANCE.getValue("push.regid_fcm", ""))

        return true
    }

    /**
     * 설치 수신
     */
    override fun onReferrerReceive(context: Context, intent: Intent) {
        d().onReceive(context, intent)
    }

    override fun sendEvent(eventName: String) {
        if (!isEnable()) return
        // Only names present in the map reach b.a, and the mapped value is what gets sent.
        if (providerEvent.isNotEmpty()) providerEvent[eventName]?.also { name ->
            b.a(name)
        }
    }

    /**
     * eventName is not used. Null refId, pid and vid become "", so they add nothing to the hash
     * text.
     */
    override fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue) {
        if (!isEnable()) return
        // 해시 체크
        val account = HiveLifecycle.account
        val market = "google"
        val serverId = Configuration.serverId
        val refId = analyticsRevenue.refId ?: ""
        val productId = analyticsRevenue.pid ?: ""
        val vid = account.vid ?: ""
        val analyticsId = Configuration.analyticsId
        val product_title = analyticsRevenue.title
        // This count is fixed at 1, and analyticsRevenue.itemCount is not read here.
        val product_count = 1
        val price = analyticsRevenue.priceDouble
        val currency = analyticsRevenue.currency

        // Fields are joined with no separator. Example: "google", "1", "r9", "p1", "v2", "a3" give
        // "google1r9p1v2a3", and the SHA1 is taken over its bytes.
        val hashText = String.format("%s%s%s%s%s%s", market, serverId, refId, productId, vid, analyticsId)
        val hash = Crypto.createHash(com.prilerex.hivecore.Crypto.HashType.SHA1, hashText.toByteArray())

        // Arguments after "__iap__" are key, value pairs. "r" and "pp" both carry the price, and
        // currency and product_title may be null.
        b.b(
            "__iap__",
            "pcc", /* currency */ currency,
            "r", /* price */ price,
            "pk", /* refid */ refId,
            "pn", /* product_title */ product_title,
            "pc", /* product_type */ "Inapp_Item",
            "pq", /* product_count */ product_count,
            "pp", /* Price */ price,
            "market", /* market */ market,
            "server", /* serveridx */ serverId,
            "psku", /* productid:sku */ productId,
            "pvid", /* vid */ vid,
            "haid", analyticsId,
            "hashsha1", /* sha1 */ hash
        )
    }

    /**
     * sdk를 사용하는 유저의 식별 키를 설정
     */
    override fun setCustomUserId(userId: String?) {
        if (!isEnable()) return
        // A null or blank id takes the b.j() branch instead of b.g(userId).
        if (!userId.isNullOrBlank()) b.g(userId) // 로그인 유저 아이디 설정
        else b.j()
    }
    
    override fun trackUnder13() {
        if (!isEnable()) return
        b.i()
    }
}
