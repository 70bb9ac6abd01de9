/*
 * Base for Mercury calls, which send jsonBody as a plain, unsigned byte array and parse replies
 * into one of two response shapes. MercuryResponse treats error == 0 as success, and
 * PromotionV1Response treats result_code == 200 as success. Both default to -1, so a failed
 * transport or a parse error never counts as success.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class Mercury : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.putCI()

        // [request body]
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    /**
     * Left empty so subclasses can call super and then build their own response type.
     */
    override fun toResponse(coreResponse: Response) {
        // Nothing;
    }

    open class MercuryResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        override val isSuccess: Boolean
            get() = (error == 0)

        var error: Int = -1
        var errormsg: String? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws if error is missing or not an int. The catch then resets error
                    // to -1 and stores the exception text in errormsg.
                    error = contentJSONObject.getInt("error")
                    errormsg = contentJSONObject.optString("errormsg")
                }

            } catch (e: Exception) {
                Logger.protocolLog("$e")

                error = -1
                errormsg = "[Exception] $e"
            }
        }
    }

    open class PromotionV1Response(coreResponse: Response) : ProtocolResponse(coreResponse) {

        override val isSuccess: Boolean
            get() = (result_code == 200)

        var result_code: Int = -1
        var result_message: String? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    result_code = contentJSONObject.getInt("result_code")
                    result_message = contentJSONObject.optString("result_message")
                }

            } catch (e: Exception) {
                Logger.protocolLog("$e")

                result_code = -1
                result_message = "[Exception] $e"
            }
        }
    }
}
