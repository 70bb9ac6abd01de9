/*
 * Sends appid, player_id and seq to the device-delete endpoint over the encrypted AuthV4 path. The
 * reply carries nothing beyond the shared result code and message.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceDelete : AuthV4() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_seq)
    }

    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: DeviceDeleteResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceDelete
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceDeleteResponse(coreResponse)
    }

    /**
     * Adds no fields; callers check isSuccess and resultMsg.
     */
    class DeviceDeleteResponse(coreResponse: Response) : AuthV4Response(coreResponse)
}
