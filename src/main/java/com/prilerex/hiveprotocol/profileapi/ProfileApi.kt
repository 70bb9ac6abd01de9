/*
 * Base for profile API calls, which send and receive encrypted bodies. toCoreRequest signs the
 * plaintext JSON with a SHA-256 hex SIGNATURE header, then AES128-encrypts it under a key derived
 * from the TIMESTAMP header and Base64-encodes it. ProfileApiResponse reverses this with the
 * reply's own TIMESTAMP and SIGNATURE headers before it reads result_code. Both directions derive
 * the key the same way, so the timestamp header is what lets the receiver rebuild it.
 */
package com.prilerex.hiveprotocol.profileapi

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class ProfileApi : ProtocolRequest() {
    open class ProfileApiResponse : ProtocolResponse {
        /**
         * Any resultCode of 0 or more counts as success, while the -1 default and the -1 set on
         * exceptions count as failure.
         */
        override val isSuccess: Boolean
            get() = resultCode >= 0
        var resultCode = -1
        var resultMsg = ""

        constructor(coreResponse: Response) : super(coreResponse) {
            try {
                if (coreResponse.isSuccess) {
                    // decrypt
                    val timestamp = coreResponse.header.get("TIMESTAMP") as String?
                    val signature = coreResponse.header.get("SIGNATURE") as String?

                    // key: first 16 hex characters of SHA-256(timestamp)
                    val sha256 =
                        Crypto.sha256(timestamp?.toByteArray(Charsets.UTF_8))
                    val hash = if (sha256 == null) null else StringUtil.toHexString(sha256)
                    val secretKey = hash?.substring(0, 16)?.toByteArray(Charsets.UTF_8)
                    val content = coreResponse.content
                    // If Base64 decoding or decryption returns null, neither branch below runs and
                    // contentString is left as it was.
                    if (content != null) {
                        StringUtil.toBase64Decode(content)?.let {
                            Crypto.decrypt(Crypto.CryptoType.AES128, secretKey, it)
                        }?.let { decryptedBytes ->
                            // accept the content only if its hash matches the signature header
                            val contentHash = Crypto.sha256(decryptedBytes)
                            val contentSignature =
                                if (contentHash == null) null else StringUtil.toHexString(contentHash)
                            // A mismatch marks the core result as DecryptionFailed but does not
                            // stop the result_code read that follows.
                            if (signature == contentSignature) {
                                contentString = String(decryptedBytes, Charsets.UTF_8)
                            } else {
                                coreResponse.result =
                                    Result(Result.Code.DecryptionFailed, "decrypt failed.")
                            }
                        }
                    }

                    // parse data
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                // Any exception above, such as a missing result_code, leaves resultCode at -1 and
                // puts the exception text in resultMsg.
                Logger.protocolLog(e.toString())
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }

    internal override fun toCoreRequest(): Request {
        putCI(jsonBody)
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        // add header
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // TIMESTAMP holds whole seconds: a clock reading of 12345678999 ms gives "12345678",
        // truncated rather than rounded.
        coreRequest.header.put("TIMESTAMP", timestamp)
        // The signature is taken over the plaintext body, before encryption replaces it.
        Crypto.sha256(coreRequest.body)?.let {
            StringUtil.toHexString(it)
        }?.let {
            coreRequest.header.put("SIGNATURE", it)
        }
        coreRequest.header.put("ISCRYPT", "1")

        // encrypt
        val sha256 = Crypto.sha256(timestamp.toByteArray(Charsets.UTF_8))
        val hash = if (sha256 == null) null else StringUtil.toHexString(sha256)
        // Sixteen hex characters give a 16-byte key, the size AES128 needs.
        val secretKey = hash?.substring(0, 16)?.toByteArray(Charsets.UTF_8)
        // The body is replaced only when both encryption and Base64 encoding return non-null.
        Crypto.encrypt(
            Crypto.CryptoType.AES128,
            secretKey,
            coreRequest.body
        )?.let {
            StringUtil.toBase64Encode(it)
        }?.let {
            coreRequest.body = it
        }
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {}
}
