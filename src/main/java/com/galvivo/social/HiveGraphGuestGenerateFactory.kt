/*
 * Each call builds a new GuestGenerate request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestGenerate

internal class HiveGraphGuestGenerateFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GuestGenerate::class.java.newInstance()
    }
}
