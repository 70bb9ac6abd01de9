/*
 * Sends appid, player_id, policy_type and hive_country to UrlManager.AuthV4.getPolicy, and reads a
 * policy flag, the player id, the identity-provider user id and a URL from the reply's "data"
 * object. The nested response parses only on success. Any exception during parsing turns the
 * result into a failure.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GetPolicy: AuthV4() {
    lateinit var response: GetPolicyResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_policy_type)
        put(jsonBody, HiveKeys.KEY_hive_country)
    }

    override fun toCoreRequest(): Request {
        super.coreRequest.setUrl(UrlManager.AuthV4.getPolicy)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetPolicyResponse(coreResponse)
    }

    class GetPolicyResponse(coreResponse: Response) : AuthV4.AuthV4Response(coreResponse) {
        var isPolicy:Boolean = false
        /**
         * Read with optString, unlike the Long player id in DeviceGet, so a numeric player_id
         * arrives as its decimal text.
         */
        var playerId: String = ""
        var idpUserId:String = ""
        var url: String = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.also {detail->
                        playerId = detail.optString("player_id")
                        idpUserId = detail.optString("idp_user_id")
                        // optBoolean yields false when is_policy is missing, so an absent flag and
                        // an explicit false look the same.
                        isPolicy = detail.optBoolean("is_policy")
                        url = detail.optString("url")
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
