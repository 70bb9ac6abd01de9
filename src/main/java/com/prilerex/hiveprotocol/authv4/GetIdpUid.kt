package com.prilerex.hiveprotocol.authv4

import org.json.JSONArray
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GetIdpUid : AuthV4() {

    lateinit var response: GetIdpUidResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getIdpUid
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetIdpUidResponse(coreResponse)
    }

    class GetIdpUidResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONArray? = null

        init {
            if (isSuccess) data = contentJSONObject.optJSONArray("data")
        }
    }
}
