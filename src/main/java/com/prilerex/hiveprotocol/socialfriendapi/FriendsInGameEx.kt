/*
 * Fetches in-game friends from the social friend API friendsInGameV2 endpoint, with no key added
 * to jsonBody. toCoreRequest sets that URL before the superclass builds the Request. toResponse
 * builds FriendsInGameExResponse, which copies the "friend_list" array out of a successful reply.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class FriendsInGameEx : SocialFriendApi() {

    lateinit var response: FriendsInGameExResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialFriendApi.friendsInGameV2)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsInGameExResponse(coreResponse)
    }

    class FriendsInGameExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {

        /**
         * Holds the "friend_list" array. It stays null if the reply failed, the key is missing or
         * not an array, or reading content threw.
         */
        var friendJsonArray: JSONArray? = null

        init {
            if (isSuccess()) {
                try {
                    val contentJsonObject = contentJSONObject
                    friendJsonArray = contentJsonObject.optJSONArray("friend_list")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
