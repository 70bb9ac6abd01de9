/*
 * Maps a finished GetSession response to a ResultAPI, then forwards it to the wrapped callback
 * along with the protocol object and the two session strings read from the response.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.ResultAPI

internal class GetSessionCallback(
    private val callback: (ResultAPI, GetSession, String?, String?) -> Unit
) : (GetSession) -> Unit {

    override fun invoke(authV4Protocol: GetSession) {
        val result = AuthV4Network.toResultAPI(authV4Protocol.response)
        // Both session values are passed on as read, and may be null, whether or not the result is
        // a success.
        val hiveSession = authV4Protocol.response.hiveSession
        val memberSession = authV4Protocol.response.memberSession

        callback.invoke(result, authV4Protocol, hiveSession, memberSession)
    }
}
