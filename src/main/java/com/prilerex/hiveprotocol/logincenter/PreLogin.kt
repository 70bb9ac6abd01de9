package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class PreLogin : LoginCenter() {

    lateinit var response: PreLoginResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.preLogin
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PreLoginResponse(coreResponse)
    }

    class PreLoginResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var vid = ""
        var uid = ""
        var platform = ""

        init {
            if (isSuccess) {
                vid = contentJSONObject.optString("vid")
                uid = contentJSONObject.optString("uid")
                platform = contentJSONObject.optString("platform")
            }
        }
    }
}
