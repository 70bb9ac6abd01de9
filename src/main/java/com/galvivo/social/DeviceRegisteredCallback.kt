/*
 * Callback for a device registration request that forwards the response content to an
 * AsyncRequestListener. If the request fails, it replaces the result with
 * SocialHIVENetworkErrorDeviceRegistered and an empty message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.DeviceRegistered
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class DeviceRegisteredCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, DeviceRegistered, Unit> {
    override fun invoke(resultApi: ResultAPI, deviceRegistered: DeviceRegistered) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, deviceRegistered.response.getContentJSONObject())
        } else {
            val resultFail = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorDeviceRegistered, "")
            // The response content is forwarded on failure too, so the listener can still inspect
            // it.
            listener.onComplete(resultFail, deviceRegistered.response.getContentJSONObject())
        }
    }
}
