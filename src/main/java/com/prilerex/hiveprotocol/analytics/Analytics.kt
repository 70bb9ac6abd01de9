/*
 * Base for analytics uploads: toCoreRequest marks the request as JSON with gzip encoding headers,
 * runs putCI on jsonBody, gzips its text into coreRequest.body and then defers to ProtocolRequest,
 * while AnalyticsResponse takes success and message from the reply content.
 */
package com.prilerex.hiveprotocol.analytics

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * 애널리틱스
 */
open class Analytics : ProtocolRequest() {
    override fun toCoreRequest() = coreRequest.apply {
        contentType = Request.ContentType.JSON
        header["Accept-Encoding"] = Request.ContentType.GZIP.value
        header["Content-Encoding"] = Request.ContentType.GZIP.value
    }.let {
        putCI(jsonBody)
        // If gzip throws, only a warning is logged and body is not assigned here, while the gzip
        // headers set above remain.
        runCatching {
            Crypto.gzip(jsonBody.toString())
        }
    }.onSuccess { data ->
        coreRequest.body = data
    }.onFailure { throwable ->
        Logger.w("HiveProtocol", "[HiveProtocol - Analytics] gzip is failed.\nThrowable: ${throwable.message}")
    }.run {
        super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {}

    /**
     * 애널리틱스 응답 클래스
     */
    open class AnalyticsResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var success: Boolean = false
        var message: String? = null

        override val isSuccess: Boolean get() {
            return success
        }

        init {
            try {
                if (coreResponse.isSuccess()) {
                    // optBoolean defaults to false, so a missing or unparsable flag counts as
                    // failure.
                    success = contentJSONObject.optBoolean("success", false)
                    // as? String leaves message null when the key is absent or holds a non-string
                    // value.
                    message = contentJSONObject.opt("message") as? String
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e")
                success = false
                message = "[Exception] $e"
            }
        }
    }
}
