/*
 * Sends the device, player and identity-provider fields to the connect endpoint over the encrypted
 * AuthV4 path. The "data" object of the reply is kept as raw JSON for callers.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class Connect : AuthV4() {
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
        // Beyond the blacklist fields, connect adds identity-provider credentials, a signature,
        // salt, timestamp and bundle id.
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
        jsonBody.put(HiveKeys.KEY_idp_token)
        jsonBody.put(HiveKeys.KEY_public_key_url)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_salt)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_bundle_id)
    }

    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: ConnectResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.connect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ConnectResponse(coreResponse)
    }

    class ConnectResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        /**
         * Null when the reply has no "data" object.
         */
        var data: JSONObject? = null

        init {
            try {
                // Runs whether or not the reply succeeded, unlike DeviceAdd. optJSONObject yields
                // null instead of throwing, so the catch covers contentJSONObject access.
                data = contentJSONObject.optJSONObject("data")
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
