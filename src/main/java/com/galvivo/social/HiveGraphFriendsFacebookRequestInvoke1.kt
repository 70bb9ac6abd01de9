/*
 * Factory object whose invoke reflectively calls the no-argument FriendsFacebookRequest
 * constructor, returning a distinct request object every time it runs.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest

/* Creates a new request instance. */
class HiveGraphFriendsFacebookRequestInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return FriendsFacebookRequest::class.java.newInstance()
    }
}
