/*
 * Calls the social API user notification endpoint. At construction, the uid list key is applied to
 * jsonBody. toCoreRequest sets the URL on the shared coreRequest before the superclass builds the
 * Request. toResponse stores the reply in a SocialApiResponse subtype that adds no fields.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class UserMeNotification : SocialApi() {

    /**
     * Unset until toResponse runs. Reading it earlier throws UninitializedPropertyAccessException.
     * Only this class can assign it.
     */
    lateinit var response: UserMeNotificationResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialApi.userMeNotifications)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeNotificationResponse(coreResponse)
    }

    class UserMeNotificationResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
