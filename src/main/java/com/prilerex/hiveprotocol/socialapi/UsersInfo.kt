/*
 * Fetches users for a uid list from the social API usersV2 endpoint. At construction, the uid list
 * key is applied to jsonBody. toCoreRequest sets that URL before the superclass builds the
 * Request. toResponse builds UsersInfoResponse, whose init reads the "user_list" array only when
 * the reply is a success.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class UsersInfo : SocialApi() {

    lateinit var response: UsersInfoResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialApi.usersV2)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UsersInfoResponse(coreResponse)
    }

    class UsersInfoResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        /**
         * Holds the "user_list" array. It is null if the reply failed, the key is missing or not
         * an array, or reading content threw.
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
