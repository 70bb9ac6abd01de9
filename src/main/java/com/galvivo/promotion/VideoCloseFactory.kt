/*
 * Creates a fresh VideoClose request by reflection, through its no-argument constructor, on every
 * invoke.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.VideoClose

internal class VideoCloseFactory : Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return VideoClose::class.java.newInstance()
    }
}
