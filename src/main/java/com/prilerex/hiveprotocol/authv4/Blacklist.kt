/*
 * Requests the blacklist check for this device and player through the encrypted AuthV4 path. The
 * result is exposed as a plain AuthV4Response whose block fields are filled by setBlacklistData.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Blacklist : AuthV4() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: BlacklistResponse
        private set

    /**
     * The URL is set before super runs, so it is in place when the body is encrypted.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.blacklist
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BlacklistResponse(coreResponse)
    }

    class BlacklistResponse(coreResponse: Response) : AuthV4Response(coreResponse)
}
