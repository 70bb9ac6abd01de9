/*
 * Factory object returning a fresh MessageNotiCount on every invoke, built by reflection through
 * the class's no-argument constructor, typed as ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount

/* Creates a new request instance. */
class HiveGraphMessageNotiCountInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return MessageNotiCount::class.java.newInstance()
    }
}
