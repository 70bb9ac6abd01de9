/*
 * Sends a request to the friendsRequest URL. The reply is wrapped in FriendsRequestResponse, which
 * exposes only the base error_code and error_msg.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class FriendsRequest : SocialFriendApi() {

    class FriendsRequestResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)

    /**
     * lateinit with a private setter, so it is readable only after toResponse has assigned it.
     */
    lateinit var response : FriendsRequestResponse
        private set

    // region internal override functions
    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsRequestResponse(coreResponse)
    }
    // endregion
}
