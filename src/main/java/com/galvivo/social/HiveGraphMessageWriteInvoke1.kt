/*
 * Implements a no-argument function type; each call reflectively constructs a new MessageWrite and
 * returns it as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite

/* Creates a new request instance. */
class HiveGraphMessageWriteInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return MessageWrite::class.java.newInstance()
    }
}
