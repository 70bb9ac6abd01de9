/*
 * Builds the review logging request for Mercury. Its key set is identical to MoreGamesLogging's:
 * twelve common keys plus button type. Only the endpoint differs,
 * UrlManager.Mercury.reviewLogging, which toCoreRequest assigns before the base class runs.
 * toResponse fills response once a reply is handled.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 评价日志记录接口
 */
class ReviewLogging : Mercury() {

    /**
     * Reading this before toResponse has run throws UninitializedPropertyAccessException, and
     * outside code cannot assign it.
     */
    lateinit var response: ReviewLoggingResponse
        private set

    init {

        jsonBody.apply {
            put(HiveKeys.KEY_mq_appid)
            put(HiveKeys.KEY_mq_did)
            put(HiveKeys.KEY_mq_mac)
            put(HiveKeys.KEY_mq_vid)
            put(HiveKeys.KEY_mq_uid)
            put(HiveKeys.KEY_mq_lan)
            put(HiveKeys.KEY_mq_con)
            put(HiveKeys.KEY_mq_devicetype)
            put(HiveKeys.KEY_mq_appver)
            put(HiveKeys.KEY_mq_appvercode)
            put(HiveKeys.KEY_mq_osver)
            put(HiveKeys.KEY_mq_libver)

            // The button-type key is the only addition to the shared set. The same key appears in
            // MoreGamesLogging.
            put(HiveKeys.KEY_mq_buttontype)
        }
    }

    override fun toCoreRequest(): Request {
        // The url is assigned before delegating to Mercury so the returned Request carries this
        // endpoint.
        coreRequest.url = UrlManager.Mercury.reviewLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // The wrapper is created after base handling. An exception from super leaves response
        // unset.
        response = ReviewLoggingResponse(coreResponse)
    }

    class ReviewLoggingResponse(coreResponse: Response) : Mercury.MercuryResponse(coreResponse)
}
