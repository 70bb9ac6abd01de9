/*
 * Supplies FriendsReceiveList requests through a no-argument function type; reflection runs the
 * public no-argument constructor, so nothing is shared between calls.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList

/* Creates a new request instance. */
class HiveGraphFriendsReceiveListInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return FriendsReceiveList::class.java.newInstance()
    }
}
