package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class SenderId : PushV4() {

    lateinit var response: SenderIdResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.senderId
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SenderIdResponse(coreResponse)
    }

    class SenderIdResponse(coreResponse: Response) : PushV4Response(coreResponse) {
        val senderIds = ArrayList<String>()

        init {
            if (isSuccess) {
                contentJSONObject.optJSONObject("data")?.optJSONArray("sender_ids")?.let {
                    for (i in 0 until it.length()) senderIds.add(it.optString(i))
                }
            }
        }
    }
}
