/*
 * Usable wherever a () -> ProtocolRequest factory is expected; every call reflectively
 * instantiates a separate GuestStatusSaveData through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData

/* Creates a new request instance. */
class HiveGraphGuestStatusSaveDataInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return GuestStatusSaveData::class.java.newInstance()
    }
}
