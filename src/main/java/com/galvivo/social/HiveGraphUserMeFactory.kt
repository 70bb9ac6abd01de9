/*
 * Each call builds a new UserMe request by reflection, so repeated profile lookups never share a
 * request object.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserMe

/**
 *    HiveGraphUserMeFactory
 *    <p>Factory for HiveGraphUserMe </p>
 */
internal class HiveGraphUserMeFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UserMe::class.java.newInstance()
    }
}
