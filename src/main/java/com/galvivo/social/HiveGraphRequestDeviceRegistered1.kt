package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.DeviceRegistered
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphRequestDeviceRegistered1(val callback: (ResultAPI, DeviceRegistered) -> Unit) :
    (com.prilerex.hiveprotocol.socialapi.DeviceRegistered) -> Unit {
    /**
     * The callback receives both the converted ResultAPI and the original response object.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialapi.DeviceRegistered) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}
