package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Logout : LoginCenter() {

    lateinit var response: LogoutResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.logout
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LogoutResponse(coreResponse)
    }

    class LogoutResponse(coreResponse: Response) : LoginCenterResponse(coreResponse)
}
