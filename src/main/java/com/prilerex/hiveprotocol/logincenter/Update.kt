package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Update : LoginCenter() {

    lateinit var response: UpdateResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.update
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UpdateResponse(coreResponse)
    }

    class UpdateResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var accountVid = ""
        var accountSessionkey = ""

        init {
            if (isSuccess) {
                accountVid = contentJSONObject.optString("vid")
                accountSessionkey = contentJSONObject.optString("sessionkey")
            }
        }
    }
}
