/*
 * Reports the image upload content to the listener. A failed result is replaced with the
 * upload-image error code and an empty message, but the response content is kept.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.UploadImage
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestUploadImageCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, UploadImage, Unit> {
    override fun invoke(resultApi: ResultAPI, uploadImage: UploadImage) {
        if (resultApi.isSuccess) {
            // The content object is read from the upload response in both branches.
            listener.onComplete(resultApi, uploadImage.response.contentJSONObject)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUploadImage, "")
            listener.onComplete(newResultApi, uploadImage.response.contentJSONObject)
        }
    }
}
