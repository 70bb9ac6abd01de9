/*
 * Returns the guest save-data status content to the listener. Any unsuccessful result is swapped
 * for the save-data status error code with an empty message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestGuestStatusSaveDataCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, GuestStatusSaveData, Unit> {
    override fun invoke(resultApi: ResultAPI, guestStatusSaveData: GuestStatusSaveData) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, guestStatusSaveData.response.contentJSONObject)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, "")
            // Content is forwarded even on failure, so the listener should check the code before
            // relying on the body.
            listener.onComplete(newResultApi, guestStatusSaveData.response.contentJSONObject)
        }

    }
}
