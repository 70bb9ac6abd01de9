/*
 * Implements a no-argument function type, so an instance serves as a factory yielding a fresh
 * SaveDataDelete request on every call.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete

/* Creates a new request instance. */
class HiveGraphDeleteSaveDataInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return SaveDataDelete::class.java.newInstance()
    }
}
