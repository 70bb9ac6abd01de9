/*
 * GetConfig request. It sends app, locale, timestamp and timezone-offset fields to the get-config
 * URL through the shared encrypted flow and wraps the reply in GetConfigResponse.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class GetConfig: ActiveUser() {

    /**
     * Only errno and error are parsed, through ActiveUserResponse; any other config values stay in
     * the decrypted content.
     */
    class GetConfigResponse(coreResponse: Response): ActiveUser.ActiveUserResponse(coreResponse) {

    }


    // RES
    lateinit var response: GetConfig.GetConfigResponse
        /**
         * Assigned only by toResponse; because it is lateinit, reading it earlier throws.
         */
        private set


    // REQ
    init {
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
    }



    // REQ
    override fun toCoreRequest(): Request {
        // Must be set before the super call so the base steps encrypt and build the request for
        // this endpoint.
        coreRequest.url = UrlManager.ActiveUser.getGetConfig()

        return super.toCoreRequest()
    }

    // RES
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetConfig.GetConfigResponse(coreResponse)
    }
}
