/*
 * Sends a social friend API request to the friendsOutGame URL and exposes the "friend_list" array
 * from a successful reply. toCoreRequest only sets the URL and leaves body and header setup to
 * SocialFriendApi. The caller later passes the reply to toResponse, which builds
 * FriendsOutGameResponse and stores it in response.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class FriendsOutGame : SocialFriendApi() {

    class FriendsOutGameResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {

        /**
         * Stays null when error_code is not 0, or when "friend_list" is missing or not an array,
         * because optJSONArray returns null in those cases.
         */
        var friendJsonArray : JSONArray? = null

        init {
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
     * Only toResponse assigns this, so reading it before a reply arrives throws, since it is
     * lateinit.
     */
    lateinit var response : FriendsOutGameResponse
        private set

    // region internal override functions
    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsOutGame
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsOutGameResponse(coreResponse)
    }
    // endregion
}
