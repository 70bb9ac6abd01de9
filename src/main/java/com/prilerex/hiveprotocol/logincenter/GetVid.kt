package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GetVid : LoginCenter() {

    lateinit var response: GetVidResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.getVid
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetVidResponse(coreResponse)
    }

    class GetVidResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        val vidList = ArrayList<String>()

        init {
            if (isSuccess) {
                contentJSONObject.optJSONArray("vid_list")?.let {
                    for (i in 0 until it.length()) vidList.add(it.optString(i))
                }
            }
        }
    }
}
