package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.DeviceUsePgs
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphDeviceUsePgs1(val callback: (ResultAPI, DeviceUsePgs, Boolean, Int) -> Unit) :
    (com.prilerex.hiveprotocol.socialapi.DeviceUsePgs) -> Unit {
    /**
     * usePgs and maxRetryPgs are read straight from the response and passed on as extra callback
     * arguments.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialapi.DeviceUsePgs) {
        callback(
            HiveGraph.toResultAPI(it.response), it, it.response.usePgs, it.response.maxRetryPgs
        )
    }
}
