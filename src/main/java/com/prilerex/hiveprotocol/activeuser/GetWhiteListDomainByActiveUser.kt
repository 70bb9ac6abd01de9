package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GetWhiteListDomainByActiveUser : ActiveUser() {

    lateinit var response: GetWhiteListDomainByActiveUserResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getWhiteListDomain
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetWhiteListDomainByActiveUserResponse(coreResponse)
    }

    class GetWhiteListDomainByActiveUserResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        init {
            if (isSuccess) {
                contentJSONObject.optJSONArray("white_list")?.let {
                    Configuration.whiteListDomains = it.toString()
                }
            }
        }
    }
}
