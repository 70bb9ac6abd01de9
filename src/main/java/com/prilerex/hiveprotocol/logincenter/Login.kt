package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Login : LoginCenter() {

    lateinit var response: LoginResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.login
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LoginResponse(coreResponse)
    }

    class LoginResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var accountVid = ""
        var accountSessionkey = ""
        var url = ""

        init {
            if (isSuccess) {
                accountVid = contentJSONObject.optString("vid")
                accountSessionkey = contentJSONObject.optString("sessionkey")
                url = contentJSONObject.optString("url")
            }
        }
    }
}
