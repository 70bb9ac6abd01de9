/*
 * Builds the AuthV4 select-IdP call, whose body keys cover device, game, player and IdP identity
 * plus KEY_player. toCoreRequest sets the selectIdp endpoint before deferring to the parent.
 * toResponse lets the parent process the reply first, then stores a SelectIdpResponse whose data
 * holds the reply's "data" object.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class SelectIdp: AuthV4() {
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
        jsonBody.put(KEY_idp_user_id)
        jsonBody.put(KEY_idp_id)
        jsonBody.put(KEY_player)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.selectIdp
        return super.toCoreRequest()
    }

    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: SelectIdpResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SelectIdpResponse(coreResponse)
    }

    class SelectIdpResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var data: JSONObject? = null

        /**
         * On a failed reply data stays null. On success, a missing or non-object "data" also gives
         * null, and an exception sets resultCode -1 with the message prefixed "[Exception]".
         */
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
