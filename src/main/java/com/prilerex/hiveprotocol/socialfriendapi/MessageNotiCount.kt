/*
 * Asks the messageNotiCount URL for a count and reads it from the reply's nested "data" object.
 * toCoreRequest sets the URL and defers to SocialFriendApi. toResponse stores a
 * MessageNotiCountResponse whose messageCount stays 0 unless error_code was 0.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class MessageNotiCount : SocialFriendApi() {

    class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {

        /**
         * A value of 0 can mean a real zero count or a failed call, so check isSuccess before
         * trusting it.
         */
        var messageCount = 0

        init {
            if (this.isSuccess) {
                try {
                    // With {"error_code":0,"data":{"messages_count":3}} this yields 3. A missing
                    // "data" object yields 0 through the elvis operator, and a missing
                    // "messages_count" also yields 0 because optInt defaults to 0.
                    messageCount = contentJSONObject.optJSONObject("data")?.optInt("messages_count") ?: 0
                } catch (ex : Exception) {
                    Logger.protocolLog(ex.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $ex"
                }
            }
        }
    }

    lateinit var response : MessageNotiCountResponse
        private set

    // region internal override functions
    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.SocialFriendApi.messageNotiCount
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageNotiCountResponse(coreResponse)
    }
    // endregion
}
