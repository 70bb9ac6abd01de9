/*
 * Base for the time-zone calls: the request body is jsonBody serialised as is, with no extra
 * headers or putCI, and ProvisionResponse judges replies by result_code.
 */
package com.prilerex.hiveprotocol.timezone

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class TimeZone : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class ProvisionResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * This stays -1 unless a transport-successful reply has an integer result_code. For
         * example, result_code 0 makes isSuccess true, while a failed transport keeps -1 and
         * false.
         */
        var resultCode: Int = -1
        var resultMessge: String = ""

        init {
            if (coreResponse.isSuccess) {
                try {
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessge = contentJSONObject.optString("result_message")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessge = "[Exception] $e"
                }
            }
        }

        override val isSuccess: Boolean
            get() = resultCode == 0
    }
}
