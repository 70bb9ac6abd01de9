/*
 * Builds a request to UrlManager.AuthV4.deviceDeleteUser whose body lists the appid, player_id and
 * signature keys, and wraps the reply in a response that adds no fields to AuthV4Response.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceDeleteUser: AuthV4() {
    /**
     * Only toResponse sets this, so reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: DeviceDeleteUserResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_signature)
    }

    override fun toCoreRequest(): Request {
        super.coreRequest.setUrl(UrlManager.AuthV4.deviceDeleteUser)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceDeleteUserResponse(coreResponse)
    }

    class DeviceDeleteUserResponse(coreResponse: Response) : AuthV4.AuthV4Response(coreResponse) {
    }
}
