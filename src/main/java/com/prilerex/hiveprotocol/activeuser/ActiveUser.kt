/*
 * Base for the active-user requests, which exchange AES-128-encrypted, Base64-encoded JSON keyed
 * by a per-request timestamp. toCoreRequest signs the plaintext body with an MD5 header and then
 * encrypts it. ActiveUserResponse derives the same key from REQ-TIMESTAMP, decrypts the reply,
 * checks it against REQ-AUTHKEY and reads errno and error. Subclasses add body fields and a URL,
 * then reach these steps through super.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class ActiveUser: ProtocolRequest() {

    open class ActiveUserResponse(coreResponse: Response): ProtocolResponse(coreResponse) {

        /**
         * Stays -1 unless errno is parsed, so isSuccess is false on transport failure, bad content
         * or an exception.
         */
        var errno = -1
        var error = ""

        init {
            try {
                if (coreResponse.isSuccess()) {
                    var reqTimestamp = coreResponse.header["REQ-TIMESTAMP"] as String?
                    val reqAuthKey = coreResponse.header["REQ-AUTHKEY"] as String?

                    // AES key: first 16 hex chars of md5(timestamp)
                    var key = Crypto.md5(reqTimestamp?.toByteArray(Charsets.UTF_8))?.let { StringUtil.toHexString(it) }
                            ?.substring(0, 16)?.toByteArray(Charsets.UTF_8)
                    coreResponse.content?.let { StringUtil.toBase64Decode(it) }?.let { Crypto.decrypt(Crypto.CryptoType.AES128, key, it) }?.let {
                        // The plaintext is kept only if its hex MD5 equals REQ-AUTHKEY; a null at
                        // any step of the chain above skips this block entirely.
                        if(reqAuthKey == Crypto.md5(it)?.let{StringUtil.toHexString(it)}) {
                            contentString = String(it, Charsets.UTF_8)
                        } else {
                            coreResponse.result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                        }
                    }

                    // getInt throws when errno is missing, and the catch below turns that into
                    // errno -1.
                    errno = contentJSONObject.getInt("errno")
                    error = contentJSONObject.optString("error")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }

        override val isSuccess get() = errno >= 0
    }


    internal override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        // These are whole seconds since the epoch, and the integer division truncates: for
        // example, 5999 ms becomes "5".
        var timestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["REQ-TIMESTAMP"] =  timestamp
        // The digest covers the plaintext body, so it must run before the body is replaced by
        // ciphertext below.
        Crypto.md5(coreRequest.body)?.let { StringUtil.toHexString(it) }?.let { coreRequest.header["REQ-AUTHKEY"] = it }

        val key = Crypto.md5(timestamp.toByteArray(Charsets.UTF_8))?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray(Charsets.UTF_8)
        Crypto.encrypt(Crypto.CryptoType.AES128, key, coreRequest.body)?.let { StringUtil.toBase64Encode(it) }?.let { coreRequest.body = it }

        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {

    }
}
