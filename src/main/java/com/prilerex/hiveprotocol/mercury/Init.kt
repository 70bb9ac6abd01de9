/*
 * Issues the Mercury init request. It sends the same twelve keys as Badge, in the same order, plus
 * advertising, screen size, act and additionalInfo keys, as plain JSON to UrlManager.Mercury.init,
 * and parses the reply into InitResponse.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Init : Mercury() {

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
        put(jsonBody, HiveKeys.KEY_advertising_id)
        put(jsonBody, HiveKeys.KEY_is_limit_ad_tracking)
        put(jsonBody, HiveKeys.KEY_width)
        put(jsonBody, HiveKeys.KEY_height)
        put(jsonBody, HiveKeys.KEY_act)
        put(jsonBody, HiveKeys.KEY_additionalInfo)
    }

    /**
     * Holds no value until toResponse has run, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: InitResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.init

        return super.toCoreRequest()
    }

    /**
     * super.toResponse does nothing in Mercury, so all parsing happens in the InitResponse
     * constructor.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response) : MercuryResponse(coreResponse)
}
