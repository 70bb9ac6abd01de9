/*
 * Builds the membership session request: the init block adds eleven HiveKeys entries to jsonBody,
 * toCoreRequest sets the URL and hands off to Membership for signing and encryption, and
 * toResponse wraps the reply in GetSessionResponse. Calls must follow that order, because response
 * is assigned only in toResponse.
 */
package com.prilerex.hiveprotocol.membership

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GetSession : Membership() {

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_os_api_level)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_player_token)
    }

    /**
     * Reading this before toResponse has run throws UninitializedPropertyAccessException, and the
     * private setter keeps toResponse the only writer.
     */
    lateinit var response: GetSessionResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Membership.getSession

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetSessionResponse(coreResponse)
    }

    class GetSessionResponse(coreResponse: Response) : MembershipResponse(coreResponse) {

        var hiveSession: String = ""
        var memberSession: String = ""
        var data: JSONObject? = null

        init {
            // Runs only when the parent parsed a non-negative result_code. A missing "data" object
            // leaves data null and both session strings empty, and optString yields "" for an
            // absent key.
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        hiveSession = optString("session_key")
                        memberSession = optString("member")
                    }

                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)

                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
