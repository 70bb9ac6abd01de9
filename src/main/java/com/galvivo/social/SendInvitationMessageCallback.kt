/*
 * Turns a message-write response into a SendMessageListener call: success passes the ResultAPI
 * through, while any failure is replaced by SocialHIVENetworkErrorSendInvitationMessage with an
 * empty message, discarding the original code and text.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class SendInvitationMessageCallback(_listener: SocialHive.SendMessageListener) : ((ResultAPI, MessageWrite) -> Unit) {
    private val listener = _listener
    override fun invoke(resultApi: ResultAPI, messageWrite: MessageWrite) {
        if (resultApi.isSuccess) {
            listener.onSendMessage(resultApi)
        } else {
            listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendInvitationMessage, ""))
        }
    }
}
