/*
 * Creates a fresh VideoEnd request by reflection, through its no-argument constructor, on every
 * invoke.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.VideoEnd

internal class VideoEndFactory : Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return VideoEnd::class.java.newInstance()
    }
}
