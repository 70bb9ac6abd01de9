/*
 * Each call builds a new UserModify request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserModify

internal class HiveGraphUserModifyFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UserModify::class.java.newInstance()
    }
}
