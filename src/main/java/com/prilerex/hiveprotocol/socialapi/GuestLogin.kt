/*
 * Calls the guestLogin endpoint with a request type and extra data. On success it exposes the
 * reply JSON with its "type" replaced by "guest/auth".
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GuestLogin: SocialApi() {

    lateinit var response: GuestLoginResponse private set

    class GuestLoginResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var jsonResponseData: JSONObject = JSONObject()
        init {
            // A failed reply leaves jsonResponseData as an empty JSONObject.
            if (isSuccess) {
                try {
                    jsonResponseData =contentJSONObject
                    var TYPE = "type"
                    if (jsonResponseData.has(TYPE)){
                        jsonResponseData?.remove(TYPE)
                    }
                    // "guest/auth" tells login replies apart from the "guest/create" tag used by
                    // GuestGenerate and GuestKey.
                    jsonResponseData?.put(TYPE,"guest/auth")

                } catch (e: Exception) {
                    // Any exception turns errorCode into -1 and errorMsg into the exception text.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.errorCode = -1
                    this.errorMsg = "[Exception] $e"
                }
            }
        }
    }

    override fun toCoreRequest(requestType: Int, additionalData: String): Request {
        // Set before delegating so that the base builder uses the login endpoint.
        coreRequest.url = UrlManager.SocialApi.guestLogin
        return super.toCoreRequest(requestType, additionalData)
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestLoginResponse(coreResponse)
    }
}
