package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * Login center calls of the v1 sign-in: the body is plain JSON with the common identifiers.
 */
open class LoginCenter : ProtocolRequest() {

    internal override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
    }

    /**
     * errno: -1 when no reply could be read, 0 or 2300 (a refunded user) on success, else the server's error
     * (2000: a blocked user, described by the block_ fields).
     */
    open class LoginCenterResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errno = -1
        var error = ""
        var block_title = ""
        var block_message = ""
        var block_html_message = ""
        var block_button = ""
        var block_action = 2
        var block_customerButton = ""
        var block_customerLink = ""

        override val isSuccess: Boolean
            get() = errno == 0 || errno == 2300

        init {
            try {
                if (coreResponse.isSuccess) {
                    errno = contentJSONObject.getInt("errno")
                    error = contentJSONObject.optString("error")
                    contentJSONObject.optJSONObject("block")?.let {
                        block_title = it.optString("title")
                        block_message = it.optString("message")
                        block_html_message = it.optString("html_message")
                        block_button = it.optString("button")
                        block_action = it.optInt("action", 2)
                        block_customerButton = it.optString("customer_button")
                        block_customerLink = it.optString("customer_link")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }
    }
}
