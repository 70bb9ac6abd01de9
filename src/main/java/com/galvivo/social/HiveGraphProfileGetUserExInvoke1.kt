/*
 * Despite its Ex name, this factory constructs the same ProfileGetUser type as
 * HiveGraphProfileGetUserInvoke1, one fresh object per call.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser

/* Creates a new request instance. */
class HiveGraphProfileGetUserExInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return ProfileGetUser::class.java.newInstance()
    }
}
