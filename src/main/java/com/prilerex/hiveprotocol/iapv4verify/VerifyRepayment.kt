package com.prilerex.hiveprotocol.iapv4verify

import com.prilerex.hiveprotocol.iapv4.IapV4
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class VerifyRepayment : IapV4() {

    lateinit var response: VerifyRepaymentResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Iapv4Verify.verifyRepayment
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VerifyRepaymentResponse(coreResponse)
    }

    class VerifyRepaymentResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
