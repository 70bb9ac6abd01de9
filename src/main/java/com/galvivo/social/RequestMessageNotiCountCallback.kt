/*
 * Forwards the message notification count content to the listener. A failed result is replaced
 * with the notification-count error code and an empty message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestMessageNotiCountCallback(private val listener: SocialHive.AsyncRequestListener) : Function3<ResultAPI, MessageNotiCount, SocialHive.SocialBadge, Unit> {
    override fun invoke(resultApi: ResultAPI, messageNotiCount: MessageNotiCount, badge: SocialHive.SocialBadge) {
        if (resultApi.isSuccess) {
            // On success the server's result and the count response's content object go through
            // unchanged.
            listener.onComplete(resultApi, messageNotiCount.response.contentJSONObject)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorMessageNotiCount, "")
            listener.onComplete(newResultApi, messageNotiCount.response.contentJSONObject)
        }
    }
}
