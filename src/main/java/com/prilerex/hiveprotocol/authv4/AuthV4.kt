/*
 * Builds encrypted AuthV4 requests and decrypts and checks their responses. toCoreRequest
 * serializes jsonBody and stamps a seconds TIMESTAMP header. It puts the SHA-256 hex of the
 * plaintext in SIGNATURE, then replaces the body with the Base64 of its AES128 ciphertext. The key
 * is derived from the timestamp. AuthV4Response reverses this using the response's own TIMESTAMP
 * and SIGNATURE headers, then reads result_code and result_msg. Subclasses set coreRequest.url
 * before calling super.toCoreRequest and build their response type in toResponse.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import com.galvivo.ui.Configuration
import java.util.Locale

open class AuthV4 : ProtocolRequest() {

    /**
     * Order matters: the body must be final before hashing, and SIGNATURE must hash the plaintext
     * before encryption overwrites coreRequest.body.
     */
    override fun toCoreRequest(): Request {
        jsonBody.putCI()

        // build hive_theme
        jsonBody.put(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)

        // Kotlin's toByteArray encodes as UTF-8, so the signature and ciphertext cover the UTF-8
        // bytes of the JSON text.
        var content: ByteArray = jsonBody.toString().toByteArray()
        coreRequest.body = content

        // Whole seconds, so 12345678 ms gives "12345"; this exact string feeds both the header and
        // the key below.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["TIMESTAMP"] = timestamp

        val signatureHash = Crypto.sha256(coreRequest.body)
        // When sha256 yields null, no SIGNATURE header is set and the request still goes on.
        signatureHash?.let { StringUtil.toHexString(it) }?.let { coreRequest.header["SIGNATURE"] = it }

        // now encrypt content
        coreRequest.header["ISCRYPT"] = "1"
        // The SHA-256 of the timestamp string is 64 hex characters; the first 16 give 16 ASCII
        // bytes, the 128-bit key AES128 needs. AuthV4Response derives its key the same way.
        val timestamp32Hash =
            Crypto.sha256(timestamp.toByteArray())?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()

        // encrypt
        Crypto.encrypt(Crypto.CryptoType.AES128, timestamp32Hash, coreRequest.body)?.let { StringUtil.toBase64Encode(it) }
            ?.let {
                // Only reached when encryption succeeds; the Base64 text of the ciphertext then
                // replaces the plaintext body.
                coreRequest.body = it
            }

        return super.toCoreRequest()
    }

    /**
     * Left empty; each subclass calls it first and then builds its own response object.
     */
    override fun toResponse(coreResponse: Response) {
    }

    /**
     * Parses an AuthV4 reply in its constructor, so result fields are ready as soon as the object
     * exists.
     */
    open class AuthV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {

        /**
         * -1 until a result_code is parsed, and reset to -1 on any exception.
         */
        var resultCode = -1

        var resultMsg = ""

        // 2300 is also treated as a successful result
        override val isSuccess: Boolean
            get() = resultCode == 0 || resultCode == 2300

        /**
         * These block fields stay at their defaults until setBlacklistData succeeds.
         */
        var blockTitle = ""
        var blockMsg = ""
        var blockHtmlMsg = ""
        var blockUrl = ""
        /**
         * The default of 2 matches the optInt fallback used when block_category_action is absent.
         */
        var blockAction = 2
        var remainingTime = -1
        var remainingTimeMsg = ""
        var blockButton = ""
        var blockCustomerButton = ""
        var blockCustomerLink = ""
        /**
         * Caches a successful parse so repeated setBlacklistData calls return at once.
         */
        private var isSetBlacklistData = false

        init {
            try {
                // When transport fails, nothing is decrypted and resultCode stays -1.
                if (coreResponse.isSuccess) {
                    // now decrypt content
                    val signatureHash = coreResponse.header["SIGNATURE"]
                    // The key uses the response's TIMESTAMP header, not the request's, with the
                    // same first-16-hex-characters derivation.
                    val timestamp32Hash =
                        Crypto.sha256(coreResponse.header["TIMESTAMP"]?.toByteArray())
                            ?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()
                    // decrypt
                    coreResponse.content?.let { StringUtil.toBase64Decode(it) }?.let {
                        Crypto.decrypt(Crypto.CryptoType.AES128, timestamp32Hash, it)
                    }?.let { decryptContent ->
                        val sha = Crypto.sha256(decryptContent)?.let { StringUtil.toHexString(it) }

                        // Compares hex strings; on mismatch contentString is left unset and the
                        // core result becomes DecryptionFailed.
                        if (sha == signatureHash) {
                            // content is safe
                            contentString = String(decryptContent)
                        } else {
                            // signature does not match the decrypted content
                            coreResponse.result =
                                Result(Result.Code.DecryptionFailed, "decrypt failed.")
                        }
                    }

                    // getInt throws when result_code is absent or not numeric; the catch turns
                    // that into resultCode -1.
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }

        /**
         * Returns false only when "data" is missing or JSON null. An exception still returns true
         * but leaves the flag false, so a later call parses again.
         */
        fun setBlacklistData(): Boolean {
            if (isSetBlacklistData) return true

            if (contentJSONObject.isNull("data")) {
                isSetBlacklistData = false
                return false
            }

            try {
                val data = contentJSONObject.getJSONObject("data")
                blockTitle = data.optString("block_category_title")
                blockMsg = data.optString("block_msg")
                blockHtmlMsg = data.optString("block_html_msg")
                blockUrl = data.optString("block_category_url")
                blockAction = data.optInt("block_category_action", 2)
                remainingTime = data.optInt("remaining_time", -1)
                remainingTimeMsg = data.optString("remaining_time_msg", "")
                blockButton = data.optString("block_button")
                blockCustomerButton = data.optString("customerButton")
                blockCustomerLink = data.optString("customerLink")

                // A blank button falls back to Android's OK string in US-locale upper case, or
                // literal "OK" if that is blank.
                if (blockButton.isBlank()) {
                    var tempButton = HiveCoreInitProvider.initContext.resources.getString(
                        android.R.string.ok
                    )
                    blockButton = if (tempButton.isBlank()) "OK" else tempButton.uppercase(
                        Locale.US
                    )
                }

                if (blockMsg.isBlank()) {
                    blockMsg = data.optString("block_msg")
                    blockMsg = blockMsg.replace("\n", "<br>")
                }

                isSetBlacklistData = true
                return true
            } catch (e: Exception) {
                Logger.protocolLog("invaild blacklist data: $e", Logger.LogType.Warning)
                isSetBlacklistData = false
                return true
            }
        }
    }

}
