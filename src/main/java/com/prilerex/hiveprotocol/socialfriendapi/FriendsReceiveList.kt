/*
 * Sends a request to the friendsReceiveList URL. FriendsReceiveListResponse adds no fields, so
 * only error_code and error_msg from the base response are available to callers.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class FriendsReceiveList : SocialFriendApi() {

    class FriendsReceiveListResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)

    /**
     * Only toResponse sets this, so reading it before a reply has arrived throws.
     */
    lateinit var response : FriendsReceiveListResponse
        private set

    // region internal override functions
    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsReceiveList
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsReceiveListResponse(coreResponse)
    }
    // endregion
}
