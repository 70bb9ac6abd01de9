/*
 * Requests a request signature from the IAP v4 server. No body keys are added, and toCoreRequest
 * only sets the signature URL. toResponse stores a SignatureResponse that has no fields of its
 * own.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * 获取请求签名
 */
class Signature : IapV4() {
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.signature
        return super.toCoreRequest()
    }

    class SignatureResponse(coreResponse: Response) : IapV4Response(coreResponse)

    lateinit var response: SignatureResponse
        private set

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignatureResponse(coreResponse)
    }
}
