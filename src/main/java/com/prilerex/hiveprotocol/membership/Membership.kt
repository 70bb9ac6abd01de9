/*
 * Shared base for membership calls that signs and encrypts outgoing JSON, then decrypts and
 * verifies replies. toCoreRequest hashes the plaintext body into SIGNATURE, derives an AES-128 key
 * from the TIMESTAMP value and replaces the body with Base64 ciphertext. MembershipResponse
 * reverses these steps using the reply's own TIMESTAMP and SIGNATURE headers before it reads
 * result_code.
 */
package com.prilerex.hiveprotocol.membership

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class Membership : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        jsonBody.putCI()

        // [request body]
        coreRequest.body = jsonBody.toString().toByteArray()

        // [header]
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header.also {
            it["TIMESTAMP"] = timestamp
            // The signature is taken over the plaintext before encryption, which matches the
            // response check that hashes the decrypted bytes. The header is left out if sha256
            // returns null.
            Crypto.sha256(coreRequest.body)?.let { hash -> StringUtil.toHexString(hash) }?.let { signature ->
                it["SIGNATURE"] = signature
            }
            it["ISCRYPT"] = "1"
        }

        // [request body 변경] encrypt & encode
        val key = timestamp.toByteArray(Charsets.UTF_8).let { Crypto.sha256(it) }?.let {
            StringUtil.toHexString(it)
        }?.substring(0, 16)?.toByteArray(Charsets.UTF_8)

        // The body is replaced only when both encryption and Base64 encoding return a value.
        Crypto.encrypt(Crypto.CryptoType.AES128, key, coreRequest.body)?.let {
            with(StringUtil) { it.toBase64Encode() }?.let { encoded ->
                coreRequest.body = encoded
            }
        }

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // Nothing;
    }

    open class MembershipResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        override val isSuccess: Boolean
            get() = (resultCode >= 0)

        /**
         * Declared before init so that the -1 default is set before init runs. Kotlin initializes
         * in textual order, so a later declaration would overwrite the parsed value.
         */
        var resultCode: Int = -1
        var resultMsg: String = ""

        init {
            try {
                if (coreResponse.isSuccess) {

                    // [response content] decode & decrypt
                    val timestamp = coreResponse.header["TIMESTAMP"] as String?
                    val signature = coreResponse.header["SIGNATURE"] as String?

                    val key = Crypto.sha256(timestamp?.toByteArray(Charsets.UTF_8))?.let {
                        StringUtil.toHexString(it)
                    }?.substring(0, 16)?.toByteArray(Charsets.UTF_8)

                    coreResponse.content?.let { encodedContent ->
                        with(StringUtil) { encodedContent.toBase64Decode() }?.let { decoded ->
                            Crypto.decrypt(Crypto.CryptoType.AES128, key, decoded)
                        }?.let { decrypted ->
                            if ((Crypto.sha256(decrypted)?.let { StringUtil.toHexString(it) }) == signature) {
                                contentString = decrypted.toString(Charsets.UTF_8)
                            } else {
                                coreResponse.result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                            }
                        }
                    }

                    // Read only after contentString may have been set. getInt throws when
                    // result_code is absent or not numeric, and the catch turns that into -1, so
                    // isSuccess is false.
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMsg = contentJSONObject.optString("result_msg")
                }

            } catch (e: Exception) {
                Logger.protocolLog("$e")

                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
