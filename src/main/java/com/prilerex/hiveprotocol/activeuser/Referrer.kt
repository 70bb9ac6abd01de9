package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Referrer : ActiveUser() {

    lateinit var response: ReferrerResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.referrer
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReferrerResponse(coreResponse)
    }

    class ReferrerResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)
}
