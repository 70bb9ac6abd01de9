/*
 * Sends a signed, AES-encrypted request to the deviceUsePGS endpoint and checks the reply the same
 * way. toCoreRequest stamps a timestamp in seconds and signs the plaintext body with its MD5 hex.
 * It then replaces the body with Base64 of the AES-128 ciphertext, keyed from that timestamp. The
 * response rebuilds the key from the reply's REQ-TIMESTAMP header and decrypts. It accepts the
 * content only if its MD5 hex equals REQ-AUTHKEY, then reads use_pgs and maxretrypgs.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceUsePgs : SocialApi() {

    lateinit var response: DeviceUsePgsResponse private set

    class DeviceUsePgsResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

        var usePgs: Boolean = false
        /**
         * Stays 1 unless a successful reply carries maxretrypgs, and a missing key also gives 1.
         */
        var maxRetryPgs: Int = 1

        init {
            try {
                if (coreResponse.isSuccess) {
                    val reqTimeStamp = coreResponse.header["REQ-TIMESTAMP"] as String?
                    val reqAuthKey = coreResponse.header["REQ-AUTHKEY"] as String?

                    // AES key: first 16 hex chars of the timestamp's MD5
                    val encKey: ByteArray? = Crypto.md5(reqTimeStamp?.toByteArray())
                        ?.let { StringUtil.toHexString(it) }
                        ?.substring(0, 16)
                        ?.toByteArray()
                    // A mismatch between the plaintext's MD5 hex and REQ-AUTHKEY leaves
                    // contentString unset and marks the core result DecryptionFailed.
                    coreResponse.content
                        ?.let { StringUtil.toBase64Decode(it) }
                        ?.let { Crypto.decrypt(Crypto.CryptoType.AES128, encKey, it) }
                        ?.let {
                            val decryptedAuthKey = Crypto.md5(it)?.let { hash -> StringUtil.toHexString(hash) }
                            if (reqAuthKey == decryptedAuthKey)
                                contentString = String(it)
                            else
                                coreResponse.result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                        }

                    // getInt throws when error_code is absent, which lands in the catch and yields
                    // errorCode -1.
                    this.errorCode = this.contentJSONObject.getInt("error_code")
                    this.errorMsg = this.contentJSONObject.optString("error_msg")

                    if (isSuccess) {
                        this.usePgs = this.contentJSONObject.optBoolean("use_pgs", false)
                        this.maxRetryPgs = this.contentJSONObject.optInt("maxretrypgs", 1)
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.errorCode = -1
                this.errorMsg = "[Exception] $e"
            }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceUsePGS
        // The base call runs before signing, so REQ-AUTHKEY is the MD5 of the body it leaves, not
        // of the encrypted text.
        super.toCoreRequest()

        // sign
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["REQ-TIMESTAMP"] = timeStamp

        Crypto.md5(coreRequest.body)
            ?.let { StringUtil.toHexString(it) }
            ?.let { coreRequest.header["REQ-AUTHKEY"] = it }

        // encrypt
        val key = Crypto.md5(timeStamp.toByteArray())
            ?.let { StringUtil.toHexString(it) }
            ?.substring(0, 16)
            ?.toByteArray()

        Crypto.encrypt(Crypto.CryptoType.AES128, key, coreRequest.body)
            ?.let { StringUtil.toBase64Encode(it) }
            ?.let { coreRequest.body = it }

        return coreRequest
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceUsePgsResponse(coreResponse)
    }

    /**
     * Adds the KEY_appid and KEY_retrypgs entries to jsonBody at construction, ahead of any
     * toCoreRequest call.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_retrypgs)
    }
}
