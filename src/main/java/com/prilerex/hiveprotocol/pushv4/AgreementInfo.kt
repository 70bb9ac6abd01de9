package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class AgreementInfo : PushV4() {

    lateinit var response: AgreementInfoResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.agreementInfo
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementInfoResponse(coreResponse)
    }

    class AgreementInfoResponse(coreResponse: Response) : PushV4Response(coreResponse) {
        var agreementNotice = 0
        var agreementNight = 0

        init {
            if (isSuccess) {
                contentJSONObject.optJSONObject("data")?.let {
                    agreementNotice = it.optInt(HiveKeys.KEY_notice.value)
                    agreementNight = it.optInt(HiveKeys.KEY_night.value)
                }
            }
        }
    }
}
