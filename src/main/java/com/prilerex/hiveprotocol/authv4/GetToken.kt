/*
 * Builds the AuthV4 get-token call: the init block hands the field keys to jsonBody, toCoreRequest
 * sets the endpoint and defers to the parent, and toResponse wraps the reply in a plain
 * AuthV4Response subclass.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class GetToken: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_sdk_version)
        jsonBody.put(KEY_os_version)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getToken
        return super.toCoreRequest()
    }

    /**
     * Set only by toResponse; reading it before a reply arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GetTokenResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetTokenResponse(coreResponse)
    }

    class GetTokenResponse(coreResponse: Response): AuthV4Response(coreResponse) {}
}
