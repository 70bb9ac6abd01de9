/*
 * Implements () -> ProtocolRequest so an instance can be passed as a factory; each call
 * reflectively creates a separate FriendsRejectRequest object.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest

/* Creates a new request instance. */
class HiveGraphRejectRequestInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return FriendsRejectRequest::class.java.newInstance()
    }
}
