/*
 * Defines the offerwall init call: the init block passes fourteen app and device keys to put for
 * jsonBody, toCoreRequest sets the init URL and then lets Offerwall serialize the body, and
 * toResponse wraps the reply in InitResponse, whose success flag comes from OfferwallResponse.
 */
package com.prilerex.hiveprotocol.offerwall

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Init : Offerwall() {
    class InitResponse : OfferwallResponse {
        constructor(coreResponse: Response) : super(coreResponse)
    }

    // Response
    lateinit var response: InitResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_oq_appid)
        put(jsonBody, HiveKeys.KEY_oq_did)
        put(jsonBody, HiveKeys.KEY_oq_advertising_id)
        put(jsonBody, HiveKeys.KEY_oq_is_limit_ad_tracking)
        put(jsonBody, HiveKeys.KEY_oq_uid)
        put(jsonBody, HiveKeys.KEY_oq_vid)
        put(jsonBody, HiveKeys.KEY_oq_mac)
        put(jsonBody, HiveKeys.KEY_oq_devicetype)
        put(jsonBody, HiveKeys.KEY_oq_lan)
        put(jsonBody, HiveKeys.KEY_oq_con)
        put(jsonBody, HiveKeys.KEY_oq_osver)
        put(jsonBody, HiveKeys.KEY_oq_libver)
        put(jsonBody, HiveKeys.KEY_oq_appver)
        put(jsonBody, HiveKeys.KEY_oq_appvercode)
    }

    /**
     * The URL is assigned before delegating, so the Request built through the parent chain carries
     * it.
     */
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Offerwall.init
        return super.toCoreRequest()
    }

    /**
     * Until this runs, reading response throws, because it is lateinit.
     */
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }
}
