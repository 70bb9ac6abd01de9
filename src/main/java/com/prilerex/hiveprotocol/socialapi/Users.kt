/*
 * Fetches users for a uid list from the social API users endpoint. At construction, the uid list
 * key is applied to jsonBody, and toCoreRequest sets the URL. toResponse builds UsersResponse,
 * whose init pulls the "user_list" array out of a successful reply.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class Users : SocialApi() {

    lateinit var response: UsersResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialApi.users)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UsersResponse(coreResponse)
    }

    class UsersResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        /**
         * Holds the array under "user_list". It stays null on a failed reply, when the key is
         * absent or not an array (optJSONArray returns null there), or when reading threw.
         */
        var uidListJsonArray: JSONArray? = null

        init {
            if (isSuccess()) {
                try {
                    val contentJsonObject = contentJSONObject
                    uidListJsonArray = contentJsonObject.optJSONArray("user_list")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
