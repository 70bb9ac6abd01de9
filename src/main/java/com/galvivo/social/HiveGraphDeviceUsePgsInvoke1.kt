/*
 * Acts as a factory function that builds a new DeviceUsePgs through reflection, using its
 * no-argument constructor on each invoke.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.DeviceUsePgs

/* Creates a new request instance. */
class HiveGraphDeviceUsePgsInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return DeviceUsePgs::class.java.newInstance()
    }
}
