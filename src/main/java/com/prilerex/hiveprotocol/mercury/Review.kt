/*
 * Builds the review request for Mercury. Its init block registers the common device and app keys
 * plus the orientation key, and toCoreRequest targets UrlManager.Mercury.review before deferring
 * to Mercury. After the base class handles a reply, toResponse stores it as a ReviewResponse in
 * response.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 评价
 */
class Review : Mercury() {

    /**
     * This is a lateinit property with a private setter. It holds nothing until toResponse
     * completes, and reading it earlier throws.
     */
    lateinit var response: ReviewResponse
        private set

    init {

        // The twelve shared keys are followed by KEY_mq_orient, the only key unique to this
        // request.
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

            put(HiveKeys.KEY_mq_orient)
        }
    }

    override fun toCoreRequest(): Request {
        // The url must be set on coreRequest before super.toCoreRequest() returns the Request.
        coreRequest.url = UrlManager.Mercury.review
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // This line runs only after super.toResponse returns normally.
        response = ReviewResponse(coreResponse)
    }

    class ReviewResponse(coreResponse: Response) : Mercury.MercuryResponse(coreResponse)
}
