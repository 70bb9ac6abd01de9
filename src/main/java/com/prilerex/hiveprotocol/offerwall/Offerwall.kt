/*
 * Base for offerwall calls: toCoreRequest adds the common fields with putCI and writes jsonBody as
 * UTF-8 bytes into the request body, while OfferwallResponse turns the reply's "error" field into
 * a success flag.
 */
package com.prilerex.hiveprotocol.offerwall

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class Offerwall : ProtocolRequest() {
    open class OfferwallResponse : ProtocolResponse {
        /**
         * Stays -1 unless the core response succeeded and "error" was read, so isSuccess needs an
         * explicit 0 from the server.
         */
        var error = -1
        var errormsg: String? = null
        override val isSuccess: Boolean
            get() = error == 0

        constructor(coreResponse: Response) : super(coreResponse) {
            try {
                if (coreResponse.isSuccess) {
                    error = contentJSONObject.getInt("error")
                    errormsg = contentJSONObject.optString("errormsg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString())
                error = -1
                errormsg = "[Exception] $e"
            }
        }
    }

    internal override fun toCoreRequest(): Request {
        // putCI must run before serialization, or its fields would be missing from the body that
        // is sent.
        putCI(jsonBody)
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {}
}
