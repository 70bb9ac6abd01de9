/*
 * Each call builds a new SocialConnect request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.SocialConnect

internal class HiveGraphSocialConnectFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return SocialConnect::class.java.newInstance()
    }
}
