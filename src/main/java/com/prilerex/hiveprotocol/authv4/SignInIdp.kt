/*
 * Builds the AuthV4 IdP sign-in call. Besides the device, game and agreement keys, the body lists
 * IdP app, user, id and token keys plus public key URL, signature, salt, timestamp and bundle id
 * keys. toCoreRequest sets the signInIdp endpoint before the parent runs. toResponse stores a
 * SignInIdpResponse holding "data", its "list" array and the age_gate_u13 flag.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class SignInIdp: AuthV4() {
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
        jsonBody.put(KEY_idp_appid)
        jsonBody.put(KEY_idp_user_id)
        jsonBody.put(KEY_idp_id)
        jsonBody.put(KEY_idp_token)

        jsonBody.put(KEY_public_key_url)
        jsonBody.put(KEY_signature)
        jsonBody.put(KEY_salt)
        jsonBody.put(KEY_timestamp)
        jsonBody.put(KEY_bundle_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signInIdp
        return super.toCoreRequest()
    }

    lateinit var response: SignInIdpResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInIdpResponse(coreResponse)
    }

    class SignInIdpResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var list: JSONArray? = null
        var data: JSONObject? = null
        var ageGateU13 = false

        init {
            if (isSuccess) {
                try {
                    // list is read only when "data" is an object; otherwise both stay null, and a
                    // "list" that is missing or not an array also leaves list null.
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        list = optJSONArray("list")
                    }
                    // This flag is kept on this response only; unlike SignIn, this parser does not
                    // copy it into Configuration.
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
