/*
 * Builds social API requests and reads the error fields shared by their replies. The no-argument
 * toCoreRequest runs putCI on jsonBody, serializes it as a UTF-8 plain-text body with a JSON
 * Accept header, and then hands off to the parent. The typed overload can instead RSA-encrypt the
 * body with a key carried inside jsonBody. SocialApiResponse reads error_code and error_msg only
 * when the transport reports success. Its isSuccess is true only when error_code is 0.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

@Suppress("MemberVisibilityCanBePrivate", "PropertyName")
/**
 * 1. requestType 1 이면 public_key로 암호화 합니다.
 * 2. response에 대해 에러 코드를 자동 처리 합니다.
 */
open class SocialApi : ProtocolRequest() {


    /**
     * default : text/plain
     */
    override fun toCoreRequest(): Request {
        // putCI must run before toString so that whatever it adds to jsonBody ends up in the
        // serialized body.
        jsonBody.putCI()

        coreRequest.header.put("Accept", Request.ContentType.JSON.value)
        coreRequest.contentType = Request.ContentType.TEXT_PLAIN
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        return super.toCoreRequest()
    }

    override fun toCoreRequest(requestType: Int, additionalData: String): Request {
        // Type 1 encrypts the body. Type 2 and every other value build the same plain body as the
        // no-argument override. additionalData is not read here.
        when (requestType) {
            1 -> {
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN

                try {
                    // The key is removed from jsonBody before serialization, so it is not part of
                    // the encrypted text and stays removed afterwards. putCI is not applied in
                    // this branch.
                    val pubKey = jsonBody.optString("public_key")
                    jsonBody.remove("public_key")
                    coreRequest.body = Crypto.encryptRSA(jsonBody.toString(), pubKey)
                            .toByteArray(Charsets.UTF_8)
                } catch (e: Exception) {
                    // encryption failed: send no body
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // The request still goes out on any exception, with an empty body. By then
                    // public_key may already be gone from jsonBody.
                    coreRequest.body = ByteArray(0)
                    return@toCoreRequest super.toCoreRequest()
                }

                return super.toCoreRequest()

            }
            2 -> {
                jsonBody.putCI()

                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

                return super.toCoreRequest()
            }
            else -> {
                jsonBody.putCI()

                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

                return super.toCoreRequest()
            }
        }

    }

    /**
     * This does nothing here. Subclasses call it and then build their own response object.
     */
    override fun toResponse(coreResponse: Response) {

    }


    open class SocialApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errorCode = -1
        var errorMsg = ""

        /**
         * This depends only on errorCode. A transport success carrying error_code 3 counts as
         * failure, and a transport failure leaves errorCode at -1.
         */
        override val isSuccess: Boolean get() {
            return errorCode == 0
        }

        init {
            try {
                if (coreResponse.isSuccess()) {
                    // getInt throws when error_code is missing or not numeric. The catch then sets
                    // errorCode to -1 and puts the exception text in errorMsg.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] " + e.toString()
            }


        }
    }


}
