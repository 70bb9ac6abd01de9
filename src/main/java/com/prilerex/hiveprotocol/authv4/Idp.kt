package com.prilerex.hiveprotocol.authv4

import org.json.JSONObject
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Idp : AuthV4() {

    lateinit var response: IdpResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.idp
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IdpResponse(coreResponse)
    }

    class IdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONObject? = null

        init {
            if (isSuccess) data = contentJSONObject.optJSONObject("data")
        }
    }
}
