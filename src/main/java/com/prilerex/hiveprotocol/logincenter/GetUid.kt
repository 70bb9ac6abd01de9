package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GetUid : LoginCenter() {

    lateinit var response: GetUidResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.getUid
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetUidResponse(coreResponse)
    }

    class GetUidResponse(coreResponse: Response) : LoginCenterResponse(coreResponse)
}
