/*
 * Each call builds a new GuestKey request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestKey

internal class HiveGraphGuestKeyFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GuestKey::class.java.newInstance()
    }
}
