/*
 * Calls the social friend API friendsFacebookRequest endpoint with no key added to jsonBody.
 * toCoreRequest sets the URL on coreRequest before delegating. toResponse stores a
 * SocialFriendApiResponse subtype that reads nothing further from the reply.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class FriendsFacebookRequest : SocialFriendApi() {

    lateinit var response: FriendsFacebookRequestResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialFriendApi.friendsFacebookRequest)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Assigned only after the superclass has handled the reply. Until then, reading response
        // throws UninitializedPropertyAccessException.
        response = FriendsFacebookRequestResponse(coreResponse)
    }

    class FriendsFacebookRequestResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
}
