/*
 * Connects the shared provider calls to the Adjust SDK as a single object, which the base class
 * registers under ADJUST. Each setting prefers a non-blank value from Configuration and otherwise
 * falls back to the Adjust entry in the hive config, resolved lazily on first read. Event calls
 * send nothing until init has filled providerEvent from the configured events, which map event
 * names to Adjust tokens. Lifecycle and event calls are skipped while isEnable is false, but
 * referrer and user ID calls are not.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustReferrerReceiver
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Property
import org.json.JSONArray

/**
 * Adjust 어댑터 클래스
 *
 */
internal object AnalyticsProviderAdjust : AnalyticsProviderAdapter(AnalyticsProviderType.ADJUST) {
    /**
     * ================================================================================
     * Adjust Key(Adjust 사이트)
     */
    private val KEY : String by lazy {
        // A blank Configuration value falls back to the config's "@key" entry, and to an empty
        // string if that is missing too.
        val adjustKey = com.prilerex.hivecore.Configuration.adjustKey
        if (adjustKey.isBlank()) providerJsonObject.optString("@key", "") else adjustKey
    }

    /**
     * ================================================================================
     * Adjust Aos secretId set value
     */
    private val SECRET_ID : String by lazy {
        // Same fallback rule as KEY, reading "@secretId" from the provider config.
        val adjustSecretId = com.prilerex.hivecore.Configuration.adjustSecretId
        if (adjustSecretId.isBlank()) providerJsonObject.optString("@secretId", "") else adjustSecretId
    }

    /**
     * INFO1 to INFO4 use the same fallback and are only used together with SECRET_ID in init.
     */
    private val INFO1 : String by lazy {
        val adjustInfo1 = com.prilerex.hivecore.Configuration.adjustInfo1
        if (adjustInfo1.isBlank()) providerJsonObject.optString("@info1", "") else adjustInfo1
    }

    private val INFO2 : String by lazy {
        val adjustInfo2 = com.prilerex.hivecore.Configuration.adjustInfo2
        if (adjustInfo2.isBlank()) providerJsonObject.optString("@info2", "") else adjustInfo2
    }

    private val INFO3 : String by lazy {
        val adjustInfo3 = com.prilerex.hivecore.Configuration.adjustInfo3
        if (adjustInfo3.isBlank()) providerJsonObject.optString("@info3", "") else adjustInfo3
    }

    private val INFO4 : String by lazy {
        val adjustInfo4 = com.prilerex.hivecore.Configuration.adjustInfo4
        if (adjustInfo4.isBlank()) providerJsonObject.optString("@info4", "") else adjustInfo4
    }

    /** Adjust 에서 사용하는 실제 이벤트 전송 데이터  */
    private val events : JSONArray by lazy {
        val jsonArray: JSONArray

        // This is null when the provider config has no "events" object, which leads to an empty
        // array.
        val provider = providerJsonObject.optJSONObject(KEY_events)

        // "event" may hold either an array or a single object. A single object is wrapped into a
        // one-element array so that setProviderEventData can loop over both shapes the same way.
        var events = provider?.optJSONArray(KEY_event)

        if (events == null) {
            events = JSONArray()

            val event = provider?.optJSONObject(KEY_event)
            if (event != null) {
                events.put(event)
            }
        }

        jsonArray = events
        jsonArray
    }

    /** json key value */
    private val KEY_event = "event"

    /** json key value */
    private val KEY_events = "events"
    /** json key value */
    private val KEY_key = "@key"
    /** json key value */
    private val KEY_name = "@name"
    /** json key value */
    private val KEY_secretId = "@secretId"
    /** json key value */
    private val KEY_value = "@value"
    /** json key value */
    private val KEY_info1 = "@info1"
    /** json key value */
    private val KEY_info2 = "@info2"
    /** json key value */
    private val KEY_info3 = "@info3"
    /** json key value */
    private val KEY_info4 = "@info4"

    /**
     * Adjust 에서 사용하는 실제 이벤트 전송 데이터의 내부 값(치환될 이벤트 값)을 구성한다.
     */
    private fun setProviderEventData() {

        // For example, [{"@name":"login","@value":"abc"}] gives providerEvent["login"] = "abc". An
        // item missing either key throws from getString and is skipped. A blank name or value is
        // also skipped, and a later duplicate name overwrites the earlier one.
        val count = events.length()

        if (count > 0) {
            var i = 0
            while (true) {
                val item = events.optJSONObject(i)

                if (item != null) {
                    try {
                        val name = item.getString(KEY_name)
                        val value = item.getString(KEY_value)

                        if (!name.isBlank() && !value.isBlank()) {
                            providerEvent[name] = value
                        }
                    } catch (e: Exception) {
                    }

                }

                // This works like a do-while loop. The count > 0 check above keeps it from reading
                // index 0 of an empty array.
                if (++i >= count) {
                    break
                }
            }
        }
    }






    /**
     * Adjust 초기화 수행 특정 필수 데이터가 공백인 경우 초기화는 실패한다.
     *
     * @return 초기화에 성공하였는지 여부
     */
    public override fun init(did: String?, analyticsId: String?): Boolean {

        // 내부 데이터 처리.
        setProviderEventData()

        // providerEvent has already been filled by this point, even when init goes on to fail for
        // lack of an app token.
        if (KEY.isBlank()) {
            Log.i("HIVE","Adjust key empty ")
            return false
        }

        val appToken = KEY
        val environment: String
        // Only the REAL zone uses the production environment. Every other zone uses sandbox.
        if (com.prilerex.hivecore.Configuration.zone === com.prilerex.hivecore.Configuration.ZoneType.REAL) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        } else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX
        }
        val config = AdjustConfig(HiveCoreInitProvider.initContext, appToken, environment)

        // did is attached as a session callback parameter only when it is neither null nor empty.
        if (!TextUtils.isEmpty(did)) {
            Adjust.addSessionCallbackParameter("did", did)
        }

        // The app secret is set only when all five parts are present. A part that is not numeric
        // throws NumberFormatException from the parsing below, and init does not catch it.
        if (TextUtils.isEmpty(SECRET_ID) == false &&
                TextUtils.isEmpty(INFO1) == false &&
                TextUtils.isEmpty(INFO2) == false &&
                TextUtils.isEmpty(INFO3) == false &&
                TextUtils.isEmpty(INFO4) == false ) {

            config.setAppSecret(
                    SECRET_ID.toLong(),
                    java.lang.Long.parseLong(INFO1),
                    java.lang.Long.parseLong(INFO2),
                    java.lang.Long.parseLong(INFO3),
                    java.lang.Long.parseLong(INFO4))
            Log.i("HIVE","<Adjust> setAppSecret value set")
        } else {
            Log.i("HIVE","<Adjust> more than one of setAppSecret value is empty.")
        }

        // Initialize adjust.
        Adjust.onCreate(config)

        // The stored push token is read with an empty default and passed to Adjust on every init.
        Adjust.setPushToken(Property.INSTANCE.getValue("push.regid_fcm", ""), HiveCoreInitProvider.initContext)

        return true
    }

    /**
     * Pause and resume reach Adjust only while the provider is enabled.
     */
    override fun onPause() {
        if (isEnable) Adjust.onPause()
    }

    /**
     * Referrer intents go to a new Adjust receiver on each call, whatever the value of isEnable.
     */
    public override fun onReferrerReceive(context: Context, intent: Intent) {
        AdjustReferrerReceiver().onReceive(context, intent)
    }

    override fun onResume() {
        if (isEnable) Adjust.onResume()
    }

    public override fun sendEvent(eventName: String) {
        if (isEnable == false) return

        // Only event names present in providerEvent send anything. Unknown names are silently
        // ignored.
        if (providerEvent.isEmpty() == false) {
            // 키 추출
            val token = providerEvent[eventName]

            if (token != null) {
                // 추출된 키로 이벤트 실행
                val adjustEvent = AdjustEvent(token)
                Adjust.trackEvent(adjustEvent)
            }
        }
    }

    public override fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue) {
        if (isEnable == false) return

        val token = providerEvent[eventName]

        if (token != null) {
            val adjustEvent = AdjustEvent(token)
            // Revenue takes the price as a double together with its currency, and refId becomes
            // the Adjust order ID.
            adjustEvent.setRevenue(analyticsRevenue.getPriceDouble(), analyticsRevenue.currency)
            adjustEvent.setOrderId(analyticsRevenue.refId)

            Adjust.trackEvent(adjustEvent)
        }
    }

    /**
     * Adjust 세션 콜백 파라미터에 사용자 ID(vid)를 설정한다. 값이 비어 있으면 제거한다.
     *
     * @param customUserId unique value
     */
    public override fun setCustomUserId(customUserId: String?) {
        // A null or empty ID removes "vid". This runs even while the provider is disabled.
        if (!TextUtils.isEmpty(customUserId)) {
            Adjust.addSessionCallbackParameter("vid", customUserId)
        } else {
            Adjust.removeSessionCallbackParameter("vid")
        }
    }
}
