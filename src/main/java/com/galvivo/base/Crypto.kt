/*
 * Wraps the hivecore cipher calls for AES, adding key derivation and Base64 transport encoding,
 * and builds RSA encryption from a PEM public key. Every String or byte overload of encryptAES and
 * decryptAES narrows to the ByteArray-key version. That version hashes the key, keeps the first 16
 * hex characters as the AES128 key and turns any exception into null. The String overloads turn
 * null into an empty string, so their callers cannot tell a failure from an empty result.
 * encryptRSA instead lets its exceptions reach the caller.
 */
package com.galvivo.base

import android.util.Base64

import com.prilerex.hivecore.StringUtil

import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object Crypto {
    /**
     * 단방향 해쉬 생성
     * @param cryptoHashType enum 타입의 해쉬 객체
     * @param data 해쉬를 생성할 데이터
     * @return 생성한 해쉬 (SHA-256 : 길이 64)
     */
    fun createHash(cryptoHashType: com.prilerex.hivecore.Crypto.HashType, data: ByteArray): String = com.prilerex.hivecore.Crypto.createHash(cryptoHashType.value, data)?.let { StringUtil.toHexString(it) } ?: ""

    /**
     * AES128 복호화
     *
     * @param cryptoKey  cryptoKey
     * @param cipherText cipherText
     * @return String or Empty String
     */
    fun decryptAES(cryptoHashType: com.prilerex.hivecore.Crypto.HashType, cryptoKey: String, cipherText: String) = decryptAES(cryptoHashType, cryptoKey, cipherText.toByteArray())?.let{String(it)} ?: ""

    /**
     * AES128 암호화
     *
     * @param plainText plainText
     * @param cryptoKey cryptoKey
     * @return String or Empty String
     */
    fun encryptAES(cryptoHashType: com.prilerex.hivecore.Crypto.HashType, cryptoKey: String, plainText: String) = encryptAES(cryptoHashType, cryptoKey, plainText.toByteArray(), Base64.CRLF).let{String(it?: byteArrayOf())}

    /**
     * The key text is encoded as UTF-8, Kotlin's toByteArray default, before hashing, so the same
     * text always yields the same key.
     */
    fun decryptAES(cryptoHashType: com.prilerex.hivecore.Crypto.HashType, cryptoKey: String, cipherText: ByteArray): ByteArray? = decryptAES(cryptoHashType, cryptoKey.toByteArray(), cipherText)

    /**
     * base64Flag goes straight to the encoder; the String overload passes CRLF, the same flag
     * decryptAES uses when decoding.
     */
    fun encryptAES(cryptoHashType: com.prilerex.hivecore.Crypto.HashType, cryptoKey: String, plainText: ByteArray, base64Flag: Int): ByteArray? = encryptAES(cryptoHashType, cryptoKey.toByteArray(), plainText, base64Flag)

    fun decryptAES(cryptoHashType: com.prilerex.hivecore.Crypto.HashType, cryptoKey: ByteArray, cipherText: ByteArray): ByteArray? = try {
        // Hex digits are ASCII, so 16 characters become exactly 16 bytes, the AES128 key size. For
        // SHA-256 this keeps 16 of the 64 characters. If createHash gives an empty string,
        // substring throws and the catch returns null.
        val keySpec = createHash(cryptoHashType, cryptoKey).substring(0, 16)
        // The input must be Base64 text; it is decoded with the CRLF flag before decryption.
        com.prilerex.hivecore.Crypto.decrypt(com.prilerex.hivecore.Crypto.CryptoType.AES128, keySpec.toByteArray(), StringUtil.toBase64Decode(cipherText, Base64.CRLF))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun encryptAES(cryptoHashType: com.prilerex.hivecore.Crypto.HashType, cryptoKey: ByteArray, plainText: ByteArray, base64Flag: Int): ByteArray? = try {
        val keySpec = createHash(cryptoHashType, cryptoKey).substring(0, 16)
        // The raw cipher bytes are Base64-encoded with the caller's flag, so this output can be
        // passed directly to decryptAES.
        com.prilerex.hivecore.Crypto.encrypt(com.prilerex.hivecore.Crypto.CryptoType.AES128, keySpec.toByteArray(), plainText)?.let { StringUtil.toBase64Encode(it, base64Flag) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * Unlike the AES methods, nothing is caught here: key parsing and cipher failures all reach
     * the caller.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class,
        BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun encryptRSA(data: String, key: String): String = key.toRsaPublicKey().run {
        // With PKCS#1 v1.5 padding the UTF-8 data may be at most the key size minus 11 bytes. For
        // example, a 2048-bit key allows 256 - 11 = 245 bytes; longer input makes doFinal throw
        // IllegalBlockSizeException.
        Cipher.getInstance("RSA/None/PKCS1Padding").let {
            it.init(Cipher.ENCRYPT_MODE, this)

            val bytes = it.doFinal(data.toByteArray())
            // NO_WRAP yields one line with no line breaks.
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    }

    /**
     * Accepts either a PEM block or its bare Base64 body, because getOnlyKey strips the armor
     * first. The decoded bytes must form an X.509 SubjectPublicKeyInfo structure.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun String.toRsaPublicKey(): PublicKey =
        Base64.decode(getOnlyKey(this), Base64.DEFAULT).run {
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(this))
        }

    /**
     * Removes the BEGIN and END PUBLIC KEY markers wherever they occur, then every "\n", then
     * surrounding whitespace. For example, "-----BEGIN PUBLIC KEY-----\nMIIB\nIjAN\n-----END
     * PUBLIC KEY-----\n" becomes "MIIBIjAN". Carriage returns inside the body are not removed by
     * the newline step.
     */
    fun getOnlyKey(key: String): String {
        val start = "-----BEGIN PUBLIC KEY-----"
        val end = "-----END PUBLIC KEY-----"
        var pureKey = Regex(start).replace(key, "")
        pureKey = Regex(end).replace(pureKey, "")
        pureKey = pureKey.replace("\n", "")
        pureKey = pureKey.trim()
        return pureKey
    }
}
