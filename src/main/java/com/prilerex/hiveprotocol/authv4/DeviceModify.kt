/*
 * Builds a request carrying appid, player_id, seq and device_name to
 * UrlManager.AuthV4.deviceModify, and wraps the reply in a response with only the AuthV4Response
 * fields.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceModify: AuthV4() {
    /**
     * Unset until toResponse runs; the private setter stops callers from replacing it.
     */
    lateinit var response: DeviceModifyResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_seq)
        put(jsonBody, HiveKeys.KEY_device_name)
    }

    override fun toCoreRequest(): Request {
        super.coreRequest.setUrl(UrlManager.AuthV4.deviceModify)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceModifyResponse(coreResponse)
    }

    class DeviceModifyResponse(coreResponse: Response) : AuthV4.AuthV4Response(coreResponse) {
    }
}
