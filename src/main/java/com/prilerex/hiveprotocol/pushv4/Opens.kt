package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Opens : PushV4() {

    lateinit var response: OpensResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.opens
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = OpensResponse(coreResponse)
    }

    class OpensResponse(coreResponse: Response) : PushV4Response(coreResponse)
}
