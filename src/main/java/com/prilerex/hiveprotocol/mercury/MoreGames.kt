/*
 * Sends the moreGames request to the Mercury moreGames URL with thirteen mq_-prefixed HiveKeys
 * entries as plain JSON. After toResponse runs, the parsed MoreGamesResponse is available through
 * response.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class MoreGames : Mercury() {

    init {
        // These are the mq_ variants rather than the plain keys that Badge and Init send, and they
        // add appvercode and orient.
        put(jsonBody, HiveKeys.KEY_mq_appid)
        put(jsonBody, HiveKeys.KEY_mq_did)
        put(jsonBody, HiveKeys.KEY_mq_mac)
        put(jsonBody, HiveKeys.KEY_mq_vid)
        put(jsonBody, HiveKeys.KEY_mq_uid)
        put(jsonBody, HiveKeys.KEY_mq_lan)
        put(jsonBody, HiveKeys.KEY_mq_con)
        put(jsonBody, HiveKeys.KEY_mq_devicetype)
        put(jsonBody, HiveKeys.KEY_mq_appver)
        put(jsonBody, HiveKeys.KEY_mq_appvercode)
        put(jsonBody, HiveKeys.KEY_mq_osver)
        put(jsonBody, HiveKeys.KEY_mq_libver)
        put(jsonBody, HiveKeys.KEY_mq_orient)
    }

    /**
     * Reading this before toResponse throws UninitializedPropertyAccessException.
     */
    lateinit var response: MoreGamesResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.moreGames

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = MoreGamesResponse(coreResponse)
    }

    class MoreGamesResponse(coreResponse: Response) : MercuryResponse(coreResponse)
}
