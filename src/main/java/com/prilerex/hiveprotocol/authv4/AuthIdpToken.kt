/*
 * Builds the IDP token request with the same jsonBody keys as AuthIdp but targets the AuthV4 token
 * URL; toResponse stores this file's own IdpResponse, a class separate from AuthIdp.IdpResponse
 * with identical parsing.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

/**
 * global IDP Login
 *
 */
class AuthIdpToken : AuthV4() {
    /**
     * Set by toResponse only; earlier access throws UninitializedPropertyAccessException.
     */
    lateinit var response: IdpResponse
        private set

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
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    /**
     * Only the URL is set here; everything else is left to AuthV4.toCoreRequest.
     */
    override fun toCoreRequest() = coreRequest.apply {
        url = UrlManager.AuthV4.authIdpToken
    }.let {
        super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IdpResponse(coreResponse)
    }

    class IdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONObject? = null

        init {
            if (isSuccess()) {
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
