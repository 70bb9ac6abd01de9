package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GuestLogin : LoginCenter() {

    lateinit var response: GuestLoginResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.guestLogin
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestLoginResponse(coreResponse)
    }

    class GuestLoginResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var guestVid = ""
        var guestSessionkey = ""

        init {
            // An expired session (errno 10) still names the guest vid.
            guestVid = contentJSONObject.optString("vid")
            guestSessionkey = contentJSONObject.optString("sessionkey")
        }
    }
}
