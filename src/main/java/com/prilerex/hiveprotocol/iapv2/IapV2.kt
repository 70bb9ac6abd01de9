package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * Purchase server calls (v2): the body is plain JSON with the common identifiers.
 */
open class IapV2 : ProtocolRequest() {

    internal override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
    }

    /** iapV2Result: -1 when no reply could be read, 0 on success, else the server's error code. */
    open class IapV2Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var iapV2Result = -1
        var iapV2ResultMsg = ""

        override val isSuccess: Boolean
            get() = iapV2Result == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    iapV2Result = contentJSONObject.getInt("result")
                    iapV2ResultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV2Result = -1
                iapV2ResultMsg = "[Exception] $e"
            }
        }
    }
}
