/*
 * Each invoke builds an unshared FriendsRequest via its no-argument constructor and returns it
 * typed as the general ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest

/* Creates a new request instance. */
class HiveGraphFriendsRequestInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return FriendsRequest::class.java.newInstance()
    }
}
