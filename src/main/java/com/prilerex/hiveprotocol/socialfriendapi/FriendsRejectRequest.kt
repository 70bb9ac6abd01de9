/*
 * Sends a request to the friendsRejectRequest URL and keeps the reply in its own nested
 * MessageNotiCountResponse. That class adds nothing to SocialFriendApiResponse.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class FriendsRejectRequest : SocialFriendApi() {

    /**
     * This is a separate class from MessageNotiCount.MessageNotiCountResponse and never reads
     * messages_count.
     */
    class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)

    lateinit var response : MessageNotiCountResponse
        private set

    // region internal override functions
    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsRejectRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageNotiCountResponse(coreResponse)
    }
    // endregion
}
