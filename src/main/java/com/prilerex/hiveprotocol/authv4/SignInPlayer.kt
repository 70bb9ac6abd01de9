/*
 * Builds the AuthV4 player sign-in call from device, game, agreement and player id keys. It sets
 * the signInPlayer endpoint before the parent's toCoreRequest runs, and parses successful replies
 * into SignInPlayerResponse.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class SignInPlayer: AuthV4() {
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
        jsonBody.put(KEY_agreement)
        jsonBody.put(KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signInPlayer
        return super.toCoreRequest()
    }

    lateinit var response: SignInPlayerResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInPlayerResponse(coreResponse)
    }

    class SignInPlayerResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * Unlike the other sign-in replies, "data" is read as an array; a "data" object or a
         * missing key leaves this null.
         */
        var data: JSONArray? = null
        var ageGateU13 = false

        /**
         * Only successful replies are parsed. A missing "policy" or missing age_gate_u13 both give
         * false. Any exception is logged as a warning and sets resultCode -1 and resultMsg to
         * "[Exception] " plus the exception text.
         */
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")
                    ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false) ?: false
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
