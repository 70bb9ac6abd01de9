/*
 * Works like FriendsOutGame but targets the friendsOutGameV2 URL, and reads the same "friend_list"
 * array into its own FriendsOutGameExResponse. The URL is set before SocialFriendApi serializes
 * the body. toResponse must run before response is read.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class FriendsOutGameEx : SocialFriendApi() {

    class FriendsOutGameExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {

        /**
         * Null on failure, or when "friend_list" is absent or not a JSON array.
         */
        var friendJsonArray : JSONArray? = null

        init {
            // isSuccess is the base getter errorCode == 0, and errorCode was already set by the
            // base init, so a reply without error_code 0 skips parsing.
            if (this.isSuccess) {
                try {
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                } catch (ex : Exception) {
                    Logger.protocolLog(ex.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $ex"
                }
            }
        }
    }

    /**
     * lateinit, so reading it before toResponse has run throws.
     */
    lateinit var response : FriendsOutGameExResponse
        private set

    // region internal override functions
    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsOutGameV2
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsOutGameExResponse(coreResponse)
    }
    // endregion
}
