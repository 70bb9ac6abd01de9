package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class UpdateDid : ActiveUser() {

    lateinit var response: UpdateDidResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.updateDid
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UpdateDidResponse(coreResponse)
    }

    class UpdateDidResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)
}
