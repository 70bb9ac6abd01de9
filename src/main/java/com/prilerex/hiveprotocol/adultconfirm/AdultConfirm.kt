/*
 * Base for adult confirmation calls: toCoreRequest runs putCI on jsonBody, writes it as UTF-8 JSON
 * into coreRequest.body and hands off to ProtocolRequest, while AdultConfirmResponse reads result
 * and result_msg from the reply content.
 */
package com.prilerex.hiveprotocol.adultconfirm

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import java.util.Locale

/**
 * 성인 인증
 *
 */
open class AdultConfirm : ProtocolRequest() {
    /**
     * putCI runs before serialization, so whatever it writes into jsonBody is part of the encoded
     * body.
     */
    override fun toCoreRequest() = jsonBody.run {
        putCI(this)
        coreRequest.run {
            body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        }
    }.run {
        super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {}

    /**
     * AdultConfirm response
     */
    open class AdultConfirmResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var adultConfirmResult: String? = null

        var adultConfirmResultMsg: String? = null

        /**
         * A null adultConfirmResult, from a failed core response or an exception, always yields
         * false.
         */
        override val isSuccess get() = adultConfirmResult.run {
            this?.uppercase(Locale.US) == "" || this?.uppercase(Locale.US) == ""
        }

        /**
         * Both fields stay null when the core response failed; an exception while reading clears
         * the result and puts the exception text in the message.
         */
        init {
            try {
                if (coreResponse.isSuccess()) {
                    adultConfirmResult = contentJSONObject.optString("result")
                    adultConfirmResultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                adultConfirmResult = null
                adultConfirmResultMsg = "[Exception] $e"
            }
        }
    }
}
