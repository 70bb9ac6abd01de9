package com.prilerex.hivecore

import android.util.Base64

object StringUtil {

    /** Lower-case hex text of [bytes], two digits a byte. */
    fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    fun toBase64Encode(bytes: ByteArray): ByteArray? = toBase64Encode(bytes, Base64.NO_WRAP)

    fun toBase64Encode(bytes: ByteArray, flags: Int): ByteArray? =
        try {
            Base64.encode(bytes, flags)
        } catch (e: Exception) {
            Logger.coreLog("toBase64Encode Exception : $e", Logger.LogType.Warning)
            null
        }

    fun toBase64Decode(bytes: ByteArray): ByteArray? = toBase64Decode(bytes, Base64.NO_WRAP)

    fun toBase64Decode(bytes: ByteArray, flags: Int): ByteArray? =
        try {
            Base64.decode(bytes, flags)
        } catch (e: Exception) {
            Logger.coreLog("toBase64Decode Exception : $e", Logger.LogType.Warning)
            null
        }

    @JvmName("toBase64EncodeExt")
    fun ByteArray.toBase64Encode(): ByteArray? = toBase64Encode(this)

    @JvmName("toBase64DecodeExt")
    fun ByteArray.toBase64Decode(): ByteArray? = toBase64Decode(this)

    fun isEmptyString(text: String?): Boolean = text.isNullOrEmpty()
}
