/*
 * Builds the more-games logging request for Mercury. The init block fills jsonBody with keys, and
 * toCoreRequest points the shared coreRequest at UrlManager.Mercury.moreGamesLogging before the
 * base class runs. toResponse then wraps the reply, so callers must let toResponse run before
 * reading response.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 更多游戏入口日志
 */
class MoreGamesLogging : Mercury() {

    /**
     * Only toResponse can assign this. Reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: MoreGamesLoggingResponse
        private set

    init {

        // Each put receives only a key. The first twelve keys match the other Mercury requests in
        // this package, and the button-type key is what sets this request apart.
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

            put(HiveKeys.KEY_mq_buttontype)
        }
    }

    /**
     * The url is assigned before delegating, so it is already on coreRequest when the base
     * implementation builds the Request.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.moreGamesLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // The base handling runs first. If it throws, response is never assigned.
        super.toResponse(coreResponse)
        response = MoreGamesLoggingResponse(coreResponse)
    }

    /**
     * Adds no members to MercuryResponse. It only gives this request a response type of its own.
     */
    class MoreGamesLoggingResponse(coreResponse: Response) : Mercury.MercuryResponse(coreResponse)
}
