/*
 * Issues the Mercury badge request. It sends twelve HiveKeys entries as a plain JSON body and
 * wraps the reply in BadgeResponse, where success means the error field equals 0.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Badge : Mercury() {

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_mac)
        put(jsonBody, HiveKeys.KEY_vid)
        put(jsonBody, HiveKeys.KEY_uid)
        put(jsonBody, HiveKeys.KEY_lan)
        put(jsonBody, HiveKeys.KEY_con)
        put(jsonBody, HiveKeys.KEY_devicetype)
        put(jsonBody, HiveKeys.KEY_appver)
        put(jsonBody, HiveKeys.KEY_osver)
        put(jsonBody, HiveKeys.KEY_libver)
        put(jsonBody, HiveKeys.KEY_showtype)
    }

    /**
     * Assigned only by toResponse, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: BadgeResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.badge

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = BadgeResponse(coreResponse)
    }

    /**
     * Adds nothing to MercuryResponse; callers read error and errormsg from it.
     */
    class BadgeResponse(coreResponse: Response) : MercuryResponse(coreResponse)
}
