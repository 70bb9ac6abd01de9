/*
 * Builds a request with appid, player_id, phone_number, phone_code and signature for
 * UrlManager.AuthV4.deviceModifyUser, and wraps the reply in a response that holds only the
 * AuthV4Response fields.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceModifyUser: AuthV4() {
    /**
     * Assigned in toResponse after the base class has handled the reply; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var response: DeviceModifyUserResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_phone_number)
        put(jsonBody, HiveKeys.KEY_phone_code)
        put(jsonBody, HiveKeys.KEY_signature)
    }

    override fun toCoreRequest(): Request {
        super.coreRequest.setUrl(UrlManager.AuthV4.deviceModifyUser)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceModifyUserResponse(coreResponse)
    }

    class DeviceModifyUserResponse(coreResponse: Response) : AuthV4.AuthV4Response(coreResponse) {
    }
}
