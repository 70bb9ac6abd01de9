/*
 * Fetches from the guestKey endpoint and exposes the reply JSON, tagged with type "guest/create",
 * when the reply carries both public_key and signature.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GuestKey: SocialApi() {
    class GuestKeyResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

        var jsonResponseData: JSONObject = JSONObject()

        init {
            // Gated on the presence of public_key and signature, not on isSuccess. If either is
            // missing, jsonResponseData stays an empty JSONObject.
            if (contentJSONObject.has("public_key") && contentJSONObject.has("signature")) {
                try {
                    jsonResponseData = contentJSONObject
                    var TYPE = "type"
                    if (jsonResponseData.has(TYPE)){
                        jsonResponseData?.remove(TYPE)
                    }
                    // Uses the same "guest/create" tag as GuestGenerate and replaces any type the
                    // server sent.
                    jsonResponseData?.put(TYPE,"guest/create")

                } catch (e: Exception) {
                    // Exceptions set errorCode to -1, with the exception text in errorMsg.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.errorCode = -1
                    this.errorMsg = "[Exception] $e"
                }

            }
        }
    }
    lateinit var response: GuestKeyResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestKey
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestKeyResponse(coreResponse)
    }

}
