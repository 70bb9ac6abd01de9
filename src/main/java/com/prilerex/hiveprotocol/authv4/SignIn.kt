/*
 * Builds the AuthV4 sign-in call from device, game and agreement keys and points it at the signIn
 * endpoint. Successful replies are parsed into the "data" object and the policy's age_gate_u13
 * flag. The flag is also written to the shared Configuration.ageGateU13, so code reading
 * Configuration sees the value from the latest successfully parsed sign-in.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class SignIn: AuthV4() {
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
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signIn
        return super.toCoreRequest()
    }

    lateinit var response: SignInResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInResponse(coreResponse)
    }

    class SignInResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var data: JSONObject? = null
        var ageGateU13 = false

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    // There are two layers of default. With no "policy" object, the safe call
                    // gives null and the elvis yields false; a policy without age_gate_u13 also
                    // yields false. For example, {"policy":{"age_gate_u13":true}} gives true.
                    ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false) ?: false
                    Configuration.ageGateU13 = ageGateU13
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
