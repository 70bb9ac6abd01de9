/*
 * Copies the pending UserEngagementEvent query parameters into the given protocol's request
 * parameters, skipping any name the protocol already has, and returns that same protocol. The
 * pending set is cleared whether or not anything was copied.
 */
package com.galvivo.userengagement

import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.ProtocolRequest
import org.json.JSONException

fun <T : ProtocolRequest> Protocol<T>.appendQueryParameters(protocol: Protocol<T>) : Protocol<T> {
    protocol.apply {
        val map = UserEngagementEvent.getQueryParametersThenClear()
        for (key in map.keys) {
            if (!hasParam(key)) {
                try {
                    setParam(key, map[key])
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }
    return protocol
}
