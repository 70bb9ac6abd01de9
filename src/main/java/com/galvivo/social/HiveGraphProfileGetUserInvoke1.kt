/*
 * Factory function object; each invoke reflectively runs the no-argument ProfileGetUser
 * constructor and returns the new request as ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser

/* Creates a new request instance. */
class HiveGraphProfileGetUserInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return ProfileGetUser::class.java.newInstance()
    }
}
