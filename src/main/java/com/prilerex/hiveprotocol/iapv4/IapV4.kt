package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * Purchase server calls (v4): the body is plain JSON with the common identifiers.
 */
open class IapV4 : ProtocolRequest() {

    internal override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
    }

    /** iapV4Result: -1 when no reply could be read, 0 on success, else the server's error code. */
    open class IapV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var iapV4Result = -1
        var iapV4ResultMsg = ""

        override val isSuccess: Boolean
            get() = iapV4Result == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    iapV4Result = contentJSONObject.getInt("result")
                    iapV4ResultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV4Result = -1
                iapV4ResultMsg = "[Exception] $e"
            }
        }
    }
}
