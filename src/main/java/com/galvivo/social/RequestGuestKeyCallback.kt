/*
 * Forwards the guest key response data to the listener. An unsuccessful result is replaced with
 * the guest-key error code and an empty message, and the data is kept.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestKey
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestGuestKeyCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, GuestKey, Unit> {
    override fun invoke(resultApi: ResultAPI, guestKey: GuestKey) {
        if (resultApi.isSuccess) {
            // On success the original result object is passed through as it is.
            listener.onComplete(resultApi, guestKey.response.jsonResponseData)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestKey, "")
            listener.onComplete(newResultApi, guestKey.response.jsonResponseData)
        }
    }
}
