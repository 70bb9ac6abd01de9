package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/**
 * 사용 가능한 분석 마케팅 provider 의 기능들을 정의한다.
 * @property providerType provider 가 갖는 타입.
 */
abstract class AnalyticsProviderAdapter internal constructor(val providerType: AnalyticsProviderType) {
    /** Provider 의 타입 */
    enum class AnalyticsProviderType(val value: String) {
        /** Adjust provider */
        ADJUST("Adjust"),
        /** AppsFlyer provider */
        APPSFLYER("AppsFlyer"),
        /** Singular provider */
        SINGULAR("Singular")
    }

    /** provider 별 정보를 담기 위한 자료 */
    val providerJsonObject: JSONObject by lazy { getProviderFromHiveConfig() }

    /** provider 별 설정된 이벤트 정보를 담는다. */
    val providerEvent: MutableMap<String, String> = LinkedHashMap()

    /**
     * Registration happens in the base constructor, so each provider object is added to
     * providerMap the first time it is touched. The broadcast methods below reach only providers
     * that getInstance or a direct reference has already created.
     */
    init {
        providerMap[providerType] = this
    }


    /**
     * init API 호출 수행
     *
     * @param did device id
     * @param analyticsId analytics id
     * @return 초기화에 성공하였는지 여부
     */
    abstract fun init(did: String?, analyticsId: String?): Boolean


    /**
     * hiveConfig에서 provider별 정보를 가져온다.
     * @return Provider JsonObject
     */
    open fun getProviderFromHiveConfig(): JSONObject {

        // The provider section key is matched case-insensitively against the type value, so
        // "adjust" and "ADJUST" both select Adjust. The first matching key wins.
        val providerJsonObject = HiveLifecycle.hiveConfigProviders
        if (providerJsonObject != null) {
            try {
                val iterator = providerJsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (key.equals(providerType.value, ignoreCase = true)) {
                        return providerJsonObject.getJSONObject(key)
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        // A missing config, a missing provider entry or a non-object entry all yield an empty
        // object. Callers then get defaults from optString instead of null.
        return JSONObject()
    }

    /**
     * Lifecycle에서 background될 때, Adapter Instance에게 이벤트를 전달.
     */
    internal open fun onPause() {}

    /**
     * Lifecycle에서 onResume될 때, Adapter Instance에게 이벤트를 전달
     */
    internal open fun onResume() {}

    /**
     * Install Referrer 수신 처리
     */
    abstract fun onReferrerReceive(context: Context, intent: Intent)

    /**
     * 이벤트 전송
     *
     * @param eventName 전송할 이벤트 이름
     */
    abstract fun sendEvent(eventName: String)

    /**
     * 매출이 포함된 이벤트 전송
     *
     * @param eventName 이벤트 이름
     * @param analyticsRevenue {@link AnalyticsImpl.AnalyticsRevenue}
     */
    abstract fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue)


    /**
     * Customer User ID 설정.
     * @param customUserId 식별 유저ID
     */
    open fun setCustomUserId(customUserId: String?) {}

    /**
     * 13세 미만 사용자에 대한 AgeGate 처리
     */
    open fun trackUnder13() {}

    companion object {
        /** 지금 설정된 provider 를 관리한다.  */
        private val providerMap = HashMap<AnalyticsProviderType, AnalyticsProviderAdapter>()

        /**
         * 클래스 이름을 찾는다.
         *
         * @param classname 조사할 클래스 이름
         * @return 클래스 이름 찾음 여부
         */
        private fun findClassForName(classname: String): Boolean {
            var result = false
            try {
                // Class.forName throws if the vendor SDK is not on the classpath. The adapter
                // object is then never referenced, so its SDK imports are never loaded.
                Class.forName(classname)
                result = true
            } catch (e: Exception) {
            }
            return result
        }

        /**
         * provider type 의 별로 해당 provider 를 반환한다.
         *
         * @param providerType provider type
         * @return Provider, SDK 클래스가 없으면 null
         */
        fun getInstance(providerType: AnalyticsProviderType): AnalyticsProviderAdapter? {
            var instance: AnalyticsProviderAdapter? = null
            when (providerType) {
                // The adapter object is referenced only after its SDK class is found. Touching the
                // object first would fail with a missing-class error in builds without that SDK.
                AnalyticsProviderType.ADJUST -> if (findClassForName("com.adjust.sdk.Adjust")) {
                    instance = AnalyticsProviderAdjust
                }
                AnalyticsProviderType.APPSFLYER -> if (findClassForName("com.appsflyer.AppsFlyerLib")) {
                    instance = AnalyticsProviderAppsFlyer
                }
                AnalyticsProviderType.SINGULAR -> if (findClassForName("com.singular.sdk.Singular")) {
                    instance = AnalyticsProviderSingular
                }
                else -> {
                }
            }
            return instance
        }

        /**
         * 각 provider 별 초기화를 수행한다.
         *
         * @param did device id
         * @param analyticsId analytics id
         */
        fun initializeProviders(did: String?, analyticsId: String?) {
            // Initialization goes in enum order: Adjust, AppsFlyer, then Singular. A false result
            // from init is ignored, and the provider stays registered and enabled.
            for (type in AnalyticsProviderType.values()) {
                val `object` = getInstance(type) ?: continue
                `object`.init(did, analyticsId)
            }
        }

        fun onPaused() {

            // Only providers already created are notified, so initializeProviders or
            // onReferrerReceives must run first for a provider to receive lifecycle calls.
            for (i in providerMap.values) {
                i.onPause()
            }
        }

        fun onReferrerReceives(context: Context, intent: Intent) {
            for (type in AnalyticsProviderType.values()) {
                // Calling getInstance here also creates and registers providers that have not been
                // initialized yet.
                val `object` = getInstance(type) ?: continue
                `object`.onReferrerReceive(context, intent)
            }
        }

        fun onResumed() {
            for (i in providerMap.values) {
                i.onResume()
            }
        }

        /**
         * 생성된 provider 들에 대해서 override 된 sendEvent 메서드를 수행한다.
         *
         * @param eventName 이벤트 유형 이름
         */
        fun sendEvents(eventName: String) {
            for (i in providerMap.values) {
                i.sendEvent(eventName)
            }
        }

        /**
         * 생성된 provider 들에 대해서 override 된 sendRevenueEvent 메서드를 수행한다.
         *
         * @param eventName 매출이 포함된 이벤트 유형 이름
         * @param analyticsRevenue {@link AnalyticsImpl.AnalyticsRevenue}
         */
        fun sendRevenueEvents(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue) {
            for (i in providerMap.values) {
                i.sendRevenueEvent(eventName, analyticsRevenue)
            }
        }


        fun setAgeGateUnder13() {
            for (i in providerMap.values) {
                i.trackUnder13()
            }
        }

        /**
         * 생성된 provider 들에 customUserId 를 설정한다.
         *
         * @param customUserId 식별 유저ID
         */
        fun setCustomUserId(customUserId: String?) {
            for (i in providerMap.values) {
                i.setCustomUserId(customUserId)
            }
        }


        fun setEnableProvider(providerName: String, enable: Boolean) {

            for (type in AnalyticsProviderType.values()) {
                if (type.value.equals(providerName, ignoreCase = true)) {
                    // Providers not yet created are skipped, so disabling one before it is created
                    // has no effect. A provider created later starts out enabled.
                    val `object` = providerMap[type] ?: continue
                    `object`.isEnable = enable
                }
            }
        }
    }


    /**
     * Adjust checks this flag in onPause, onResume and the send methods. It does not check it in
     * setCustomUserId or onReferrerReceive.
     */
    @get:JvmName("isEnableProp")
    internal var isEnable = true

    internal fun isEnable() = isEnable

}
