package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class SessionLog : ActiveUser() {

    lateinit var response: SessionLogResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.sessionLog
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SessionLogResponse(coreResponse)
    }

    class SessionLogResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)
}
