/*
 * Shared base for the social-other endpoints: subclasses set the URL, and this class turns
 * jsonBody into a text/plain body that asks for JSON back before ProtocolRequest finishes the
 * request. The two-argument form picks by requestType between an RSA-encrypted body (1) and the
 * plain putCI body (any other value). SocialOtherApiResponse judges success by the server's
 * error_code, not by the transport result.
 */
package com.prilerex.hiveprotocol.socialotherapi

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class SocialOtherApi : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        // putCI runs on jsonBody before it is serialised, so anything it adds is sent in the body.
        jsonBody.putCI()
        coreRequest.header.put("Accept", Request.ContentType.JSON.value)
        coreRequest.contentType = Request.ContentType.TEXT_PLAIN
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toCoreRequest(requestType: Int, additionalData: String): Request {
        // Type 2 and the fallback build identical bodies; only type 1 differs, and it skips putCI.
        when (requestType) {
            1 -> {
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                // RSA-encrypt the body with the supplied public key; send an empty body if that fails
                try {
                    // The key is carried in jsonBody and removed before encryption, so it is not
                    // part of the encrypted text; if it is missing, optString yields an empty
                    // string.
                    var publicKey = jsonBody.optString("public_key")
                    jsonBody.remove("public_key")
                    coreRequest.body = Crypto.encryptRSA(jsonBody.toString(), publicKey).toByteArray()
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    coreRequest.body = ByteArray(0)
                }
            }
            2 -> {
                jsonBody.putCI()
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
            else -> {
                jsonBody.putCI()
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class SocialOtherApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * This stays -1 unless a transport-successful reply has an integer error_code; a missing
         * or non-integer field falls into the catch.
         */
        var errorCode: Int = -1
        var errorMsg: String = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }

        /**
         * A failed transport leaves errorCode at -1, so this is false; a reply with error_code 0
         * gives true.
         */
        override val isSuccess: Boolean
            get() = errorCode == 0
    }
}
