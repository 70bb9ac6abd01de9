/*
 * Each call builds a new GuestLogin request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestLogin

internal class HiveGraphGuestLoginFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GuestLogin::class.java.newInstance()
    }
}
