/*
 * Serves as the base for provisioning requests: it signs and encrypts the outgoing JSON body, and
 * it decrypts and verifies the reply. Subclasses fill jsonBody at construction, set their URL,
 * then call toCoreRequest here. After the reply arrives they call toResponse and build a
 * ProvisionResponse subclass, whose base init decrypts before the subclass reads data. In both
 * directions the AES-128 key comes from a seconds timestamp carried in the TIMESTAMP header, and
 * SIGNATURE carries a hex SHA-256 of the plaintext.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class Provision : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        // The timestamp is in seconds, not milliseconds: 1000000000000 ms becomes "1000000000".
        val timestamp = (System.currentTimeMillis()/1000).toString()

        coreRequest.header["TIMESTAMP"] = timestamp
        // The body is hashed before encryption, so the signature covers the plaintext JSON, and
        // the reply is checked the same way below. If hashing fails, no SIGNATURE header is sent.
        Crypto.sha256(coreRequest.body)?.let { StringUtil.toHexString(it) }?.let {
            coreRequest.header["SIGNATURE"] = it
        }
        coreRequest.header["ISCRYPT"] = "1"

        // AES key: first 16 hex digits of the SHA-256 of the timestamp
        val decryptKey = Crypto.sha256(timestamp.toByteArray())?.let { StringUtil.toHexString(it) }
            ?.substring(0, 16)?.toByteArray()
        // The 16 hex characters become the 16 key bytes that AES-128 needs. If encryption returns
        // null, the body stays as plain JSON bytes.
        Crypto.encrypt(Crypto.CryptoType.AES128, decryptKey, coreRequest.body)?.let { StringUtil.toBase64Encode(it) }?.let {
            coreRequest.body = it
        }

        return super.toCoreRequest()
    }

    /**
     * Does nothing; subclasses call it first and then build their own response object.
     */
    override fun toResponse(coreResponse: Response) {
    }

    open class ProvisionResponse(coreResponse: Response) : ProtocolResponse (coreResponse) {
        /**
         * Starts at -1, so any path that never reads result_code reports failure.
         */
        var resultCode: Int = -1
        var resultMsg: String = ""

        /**
         * Only result_code 0 counts as success; the transport-level success checked in init is not
         * enough.
         */
        override val isSuccess: Boolean get() {
            return resultCode == 0 // resultCodeSuccess
        }

        init {
            if (coreResponse.isSuccess()) {
                try {
                    // A header of another type throws ClassCastException, which the catch turns
                    // into resultCode -1.
                    val timestamp = coreResponse.header["TIMESTAMP"] as String?
                    val signature = coreResponse.header["SIGNATURE"] as String?
                    // AES key: first 16 hex digits of the SHA-256 of the response timestamp
                    val decryptKey = Crypto.sha256(timestamp?.toByteArray())?.let { StringUtil.toHexString(it) }
                        ?.substring(0, 16)?.toByteArray()
                    // If any step returns null, contentString is left unchanged. If the hash of
                    // the decrypted bytes differs from SIGNATURE, the core result becomes
                    // DecryptionFailed and contentString is not set.
                    coreResponse.content?.let { StringUtil.toBase64Decode(it) }?.let {
                        Crypto.decrypt(Crypto.CryptoType.AES128, decryptKey, it)?.let { decrypted ->
                            if (signature == Crypto.sha256(decrypted)?.let { hash -> StringUtil.toHexString(hash) })
                                contentString = String(decrypted)
                            else
                                coreResponse.result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                        }
                    }
                    // getInt throws if result_code is missing or not a number, unlike the opt
                    // calls used elsewhere; the catch then records -1.
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMsg = contentJSONObject.optString("result_msg")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
