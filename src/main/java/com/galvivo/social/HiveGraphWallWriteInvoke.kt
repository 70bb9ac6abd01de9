/*
 * Creates a fresh WallWrite request on each call through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.WallWrite

class HiveGraphWallWriteInvoke : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = WallWrite::class.java.newInstance()
}
