package com.prilerex.hiveprotocol.activeuser

import org.json.JSONArray
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GetNotice : ActiveUser() {

    lateinit var response: GetNoticeResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getNotice
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetNoticeResponse(coreResponse)
    }

    class GetNoticeResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        var notice_show = 0
        var notice_action = 0
        var notice_title = ""
        var notice_message = ""
        var notice_button = ""
        var notice_url = ""
        var remaining_time = -1
        var button_list: JSONArray? = null

        init {
            if (isSuccess) {
                notice_show = contentJSONObject.optInt("notice_show")
                notice_action = contentJSONObject.optInt("notice_action")
                notice_title = contentJSONObject.optString("notice_title")
                notice_message = contentJSONObject.optString("notice_message")
                notice_button = contentJSONObject.optString("notice_button")
                notice_url = contentJSONObject.optString("notice_url")
                remaining_time = contentJSONObject.optInt("remaining_time", -1)
                button_list = contentJSONObject.optJSONArray("button_list")
            }
        }
    }
}
