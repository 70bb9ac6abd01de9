package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Tokens : PushV4() {

    lateinit var response: TokensResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.tokens
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = TokensResponse(coreResponse)
    }

    class TokensResponse(coreResponse: Response) : PushV4Response(coreResponse)
}
