/*
 * Sends an analytics log: init calls put on jsonBody for each key, toCoreRequest sets the
 * analytics log URL before Analytics gzips the body, and toResponse builds an AnalyticsLogResponse
 * after the parent's no-op.
 */
package com.prilerex.hiveprotocol.analytics

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 애널리틱스 로그 전송
 *
 */
class AnalyticsLog : Analytics() {
    /**
     * Available only after toResponse; earlier access throws UninitializedPropertyAccessException.
     */
    lateinit var response: AnalyticsLogResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appId)
        jsonBody.put(HiveKeys.KEY_appVer)
        jsonBody.put(HiveKeys.KEY_channel)
        jsonBody.put(HiveKeys.KEY_company)
        jsonBody.put(HiveKeys.KEY_companyIndex)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_cpu)
        jsonBody.put(HiveKeys.KEY_device_language)
        jsonBody.put(HiveKeys.KEY_game)
        jsonBody.put(HiveKeys.KEY_gameLanguage)
        // The whole jsonBody, including this entry, is gzipped by Analytics.toCoreRequest.
        jsonBody.put(HiveKeys.KEY_logBody)
        jsonBody.put(HiveKeys.KEY_market)
        jsonBody.put(HiveKeys.KEY_model)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_osVer)
        jsonBody.put(HiveKeys.KEY_sdkVer)
    }

    /**
     * The URL must be set here because Analytics.toCoreRequest only sets headers and body.
     */
    override fun toCoreRequest() = coreRequest.apply {
        url = UrlManager.Analytics.analyticsLog
    }.let {
        super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AnalyticsLogResponse(coreResponse)
    }

    /**
     * 애널리틱스 로그 응답 클래스
     */
    class AnalyticsLogResponse(coreResponse: Response) : Analytics.AnalyticsResponse(coreResponse)
}
