/*
 * Sends a request to UrlManager.AuthV4.disconnect. Its body lists the app and device details (did,
 * SDK and OS versions, API level, os, model), the country and game language, and the player and
 * identity-provider ids. The reply is only wrapped in a response that has the AuthV4Response
 * fields.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Disconnect: AuthV4() {
    /**
     * Filled by toResponse once the base class has processed the reply; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var response: DisconnectResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_os_api_level)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_idp_user_id)
        put(jsonBody, HiveKeys.KEY_idp_id)
    }

    override fun toCoreRequest(): Request {
        super.coreRequest.setUrl(UrlManager.AuthV4.disconnect)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DisconnectResponse(coreResponse)
    }

    class DisconnectResponse(coreResponse: Response) : AuthV4.AuthV4Response(coreResponse) {

    }
}
