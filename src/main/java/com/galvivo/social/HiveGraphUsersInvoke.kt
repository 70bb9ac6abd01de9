/*
 * Creates a fresh Users request on each call through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.Users

class HiveGraphUsersInvoke : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = Users::class.java.newInstance()
}
