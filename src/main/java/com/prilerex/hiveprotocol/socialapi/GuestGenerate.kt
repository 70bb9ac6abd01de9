/*
 * Calls the guestGenereate endpoint with a request type and extra data. On success it exposes the
 * reply JSON with its "type" field set to "guest/create".
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GuestGenerate: SocialApi() {

    class GuestGeneratedResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var jsonResponseData: JSONObject = JSONObject()

        init {
            // Only a successful reply is copied, and otherwise jsonResponseData stays an empty
            // JSONObject.
            if (isSuccess) {
                try {
                    jsonResponseData =contentJSONObject


                    var TYPE = "type"
                    if (jsonResponseData.has(TYPE)){
                        jsonResponseData?.remove(TYPE)
                    }
                    // Whatever "type" the server sent, the field ends up as "guest/create".
                    jsonResponseData?.put(TYPE,"guest/create")

                } catch (e: Exception) {
                    // A failure here sets errorCode to -1 and errorMsg to the exception text.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.errorCode = -1
                    this.errorMsg = "[Exception] $e"
                }

            }
        }
    }

    lateinit var response: GuestGeneratedResponse private set

    internal var tempData: Int = 0

    override fun toCoreRequest(requestType: Int, additionalData: String): Request {
        coreRequest.url = UrlManager.SocialApi.guestGenereate
        return super.toCoreRequest(requestType, additionalData)
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestGeneratedResponse(coreResponse)
    }
}
