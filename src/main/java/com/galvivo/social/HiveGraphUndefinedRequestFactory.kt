/*
 * Each call builds a new UndefinedRequest by reflection through its no-argument constructor, one
 * per call.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UndefinedRequest

internal class HiveGraphUndefinedRequestFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UndefinedRequest::class.java.newInstance()
    }
}
