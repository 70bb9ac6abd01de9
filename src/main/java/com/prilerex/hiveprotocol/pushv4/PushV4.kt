package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * Push server calls: the body is the parameters as plain JSON.
 */
open class PushV4 : ProtocolRequest() {

    internal override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
    }

    /** resultCode: -1 when no reply could be read, 0 on success, else the server's error. */
    open class PushV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode = -1
        var resultMsg = ""

        override val isSuccess: Boolean
            get() = resultCode == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
