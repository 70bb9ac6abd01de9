/*
 * Each invoke returns a newly constructed DeviceRegistered, created through reflection with its
 * no-argument constructor, so calls never share a request object.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.DeviceRegistered

/* Creates a new request instance. */
class HiveGraphRequestDeviceRegisteredInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return DeviceRegistered::class.java.newInstance()
    }
}
