package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * Purchase server calls (v1): the body is plain JSON with the common identifiers.
 */
open class IapV1 : ProtocolRequest() {

    internal override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
    }

    /** iapV1Result: -1 when no reply could be read, 0 on success, else the server's error code. */
    open class IapV1Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var iapV1Result = -1
        var iapV1ResultMsg = ""

        override val isSuccess: Boolean
            get() = iapV1Result == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    iapV1Result = contentJSONObject.getInt("result")
                    iapV1ResultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV1Result = -1
                iapV1ResultMsg = "[Exception] $e"
            }
        }
    }
}
