/*
 * Creates a fresh UsersInfo request on each call through its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UsersInfo

class HiveGraphUsersInfoInvoke : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = UsersInfo::class.java.newInstance()
}
