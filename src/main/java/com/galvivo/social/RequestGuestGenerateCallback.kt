/*
 * Delivers the guest-generate response data to the listener, substituting the guest-generate error
 * code and an empty message whenever the result is not a success.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestGenerate
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestGuestGenerateCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, GuestGenerate, Unit> {
    override fun invoke(resultApi: ResultAPI, guestGenerate: GuestGenerate) {
        if (resultApi.isSuccess) {
            // This reads the parsed response data rather than the content object that the friend
            // callbacks forward.
            listener.onComplete(resultApi, guestGenerate.response.jsonResponseData)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestGenerate, "")
            listener.onComplete(newResultApi, guestGenerate.response.jsonResponseData)
        }
    }
}
