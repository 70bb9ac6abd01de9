package com.prilerex.hivecore

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor

/**
 * 암호화 제공
 */
object Crypto {
    /**
     * AES 암호화를 위한 공통 블럭 타입.
     * 현재는 CBC 만 제공
     * @property value 블럭 타입 별 실제 문자열 값
     */
    enum class BlockType(val value: String) {
        CBC("CBC")
    }

    /**
     * 암호화 알고리즘 타입
     */
    enum class CryptoType {
        AES128,
        AES256;
    }

    /**
     * 해시 알고리즘 타입
     * @property value 해시 알고리즘 타입 별 실제 문자열 값
     */
    enum class HashType(val value: String) {
        MD5("MD5"),
        SHA1("SHA-1"),
        SHA256("SHA-256"),
        SHA384("SHA-384"),
        SHA512("SHA-512");
    }

    /**
     * 데이터 패딩 타입
     * @property value 패딩 타입 별 실제 문자열 값
     */
    enum class PaddingType(val value: String) {
        PKCS7Padding("PKCS7Padding"),
        PKCS5Padding("PKCS5Padding"),
        NoPadding("NoPadding")
    }

    /**
     * 암호화를 위한 공통 매개변수 생성 함수
     * @param blockType 블럭 타입. 기본 [BlockType.CBC]
     * @return [AlgorithmParameterSpec] 매개변수
     */
    private fun createAlgorithmParameter(blockType: BlockType = BlockType.CBC): AlgorithmParameterSpec {
        return when (blockType) {
            // CBC - Cipher Block Chaining
            BlockType.CBC -> {
                val iv = ByteArray(16)
                SecureRandom().nextBytes(iv)
                for (i in 0..15) {
                    iv[i] = iv[i].xor(iv[i])
                }
                IvParameterSpec(iv)
            }
        }
    }

    /**
     * 암복호화를 위한 공통 함수
     * @param cryptMode [Cipher.ENCRYPT_MODE] 또는 [Cipher.DECRYPT_MODE]
     * @param type 암호화 알고리즘 타입
     * @param keyData 암호화 키 데이터
     * @param data 데이터 바이트 배열
     * @param blockType 블럭 타입. 기본 [BlockType.CBC]
     * @param paddingType 패딩 타입. 기본 [PaddingType.PKCS7Padding]
     * @return 성공시 암복호화 된 데이터 바이트 배열, 실패시 null
     */
    private fun crypt(
        cryptMode: Int,
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? {
        if (type == null || keyData == null || data == null) {
            Logger.coreLog("Crypt failed. keyData=$keyData, data=$data, $type/$blockType/$paddingType",
                Logger.LogType.Error)
            return null
        }

        val cipher = when(type) {
            CryptoType.AES128 -> {
                // AES128 needs exactly 16 key bytes and AES256 exactly 32. Any other length logs
                // an error and returns null before a Cipher is created.
                if (keyData.size != 16 || keyData.isEmpty()) {
                    Logger.coreLog("Crypt AES128 failed. key data is invaild", Logger.LogType.Error)
                    return null
                }
                // For the defaults this builds the transformation "AES/CBC/PKCS7Padding".
                Cipher.getInstance("AES/${blockType.value}/${paddingType.value}")
            }
            CryptoType.AES256 -> {
                if (keyData.size != 32 || keyData.isEmpty()) {
                    Logger.coreLog("Crypt AES256 failed. key data is invaild", Logger.LogType.Error)
                    return null
                }
                Cipher.getInstance("AES/${blockType.value}/${paddingType.value}")
            }
        }

        // Any failure in init or doFinal returns null instead of throwing: a bad pad on decrypt,
        // input that isn't block-aligned with NoPadding, or an unsupported transformation.
        return try {
            // Every call builds its IV with createAlgorithmParameter(), so encrypt and decrypt
            // work with the same IV without passing one in.
            cipher.init(cryptMode, SecretKeySpec(keyData, "AES"), createAlgorithmParameter())
            cipher.doFinal(data)
        } catch (e: Exception) {
            if (Logger.coreLogEnable) e.printStackTrace()
            null
        }
    }

    /**
     * 데이터 해시 생성 함수
     * @param hashType 해시 알고리즘 타입
     * @param data 데이터 바이트 배열
     * @return 성공시 해시 데이터 바이트 배열, 실패시 null
     */
    fun createHash(hashType: HashType, data: ByteArray?) = createHash(hashType.value, data)

    /**
     * 데이터 해시 생성 함수
     * @param [hashType] 해시 알고리즘 타입. [HashType.value] 값을 사용해야 함
     * @param [data] 데이터 바이트 배열
     * @return 성공시 해시 데이터 바이트 배열, 실패시 null
     */
    fun createHash(hashType: String, data: ByteArray?): ByteArray? {
        // Null data returns null without creating a digest. An empty array still hashes normally.
        return if (data == null) null
        else try {
            // The name must be in HashType.value form, e.g. "SHA-256". A name like "SHA256" throws
            // NoSuchAlgorithmException, and this returns null.
            val digest = MessageDigest.getInstance(hashType)
            digest.update(data)
            digest.digest()
        } catch (e: NoSuchAlgorithmException) {
            if (Logger.coreLogEnable) e.printStackTrace()
            null
        } catch (e: Exception) {
            if (Logger.coreLogEnable) e.printStackTrace()
            null
        }
    }

    /**
     * 데이터 복호화 함수
     * @param [type] 암호화 알고리즘 타입
     * @param [keyData] 암호화 키 데이터
     * @param [data] 데이터 바이트 배열
     * @param [blockType] 블럭 타입. 기본 [BlockType.CBC]
     * @param [paddingType] 패딩 타입. 기본 [PaddingType.PKCS7Padding]
     * @return 성공시 복호화 된 데이터 바이트 배열, 실패시 null
     */
    fun decrypt(
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? =
        crypt(Cipher.DECRYPT_MODE, type, keyData, data, blockType, paddingType)

    /**
     * 데이터 암호화 함수
     * @param [type] 암호화 알고리즘 타입
     * @param [keyData] 암호화 키 데이터
     * @param [data] 데이터 바이트 배열
     * @param [blockType] 블럭 타입. 기본 [BlockType.CBC]
     * @param [paddingType] 패딩 타입. 기본 [PaddingType.PKCS7Padding]
     * @return 성공시 암호화 된 데이터 바이트 배열, 실패시 null
     */
    fun encrypt(
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? =
        crypt(Cipher.ENCRYPT_MODE, type, keyData, data, blockType, paddingType)

    /**
     * 문자열 RSA 암호화 함수
     * @param [data] 데이터 문자열
     * @param [key] 공개 키
     * @return 암호화 된 문자열
     */
    fun encryptRSA(data: String, key: String): String {
        // A malformed key or data too long for the RSA key makes this throw. Unlike the AES
        // functions, nothing here is caught.
        val pkey = key.toRsaPublicKey()
        val cipher: Cipher = Cipher.getInstance("RSA/None/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, pkey)

        // Kotlin's toByteArray() encodes as UTF-8. The result is Base64 with NO_WRAP, so it is one
        // line with no line breaks.
        val ebyte: ByteArray = cipher.doFinal(data.toByteArray())
        return Base64.encodeToString(ebyte, Base64.NO_WRAP)
    }

    /**
     * 데이터 md5 해시 생성 함수
     * @param data 데이터 바이트 배열
     * @return 성공시 md5 해시 데이터 바이트 배열, 실패시 null
     */
    fun md5(data: ByteArray?): ByteArray? = createHash(HashType.MD5, data)

    /**
     * 데이터 sha1 해시 생성 함수
     * @param data 데이터 바이트 배열
     * @return 성공시 sha1 해시 데이터 바이트 배열, 실패시 null
     */
    fun sha1(data: ByteArray?): ByteArray? = createHash(HashType.SHA1, data)

    /**
     * 데이터 sha256 해시 생성 함수
     * @param data 데이터 바이트 배열
     * @return 성공시 sha256 해시 데이터 바이트 배열, 실패시 null
     */
    fun sha256(data: ByteArray?): ByteArray? = createHash(HashType.SHA256, data)

    /**
     * 데이터 sha384 해시 생성 함수
     * @param data 데이터 바이트 배열
     * @return 성공시 sha384 해시 데이터 바이트 배열, 실패시 null
     */
    fun sha384(data: ByteArray?): ByteArray? = createHash(HashType.SHA384, data)

    /**
     * 데이터 sha512 해시 생성 함수
     * @param data 데이터 바이트 배열
     * @return 성공시 sha512 해시 데이터 바이트 배열, 실패시 null
     */
    fun sha512(data: ByteArray?): ByteArray? = createHash(HashType.SHA512, data)

    /**
     * PEM 형식 공개 키 문자열을 RSA [PublicKey]로 변환
     */
    fun String.toRsaPublicKey(): PublicKey {
        // Header, footer and newlines are stripped first, leaving only the Base64 body. That body
        // must decode to an X.509 SubjectPublicKeyInfo.
        val publicBytes: ByteArray = Base64.decode(getOnlyKey(this), Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(publicBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(keySpec)
    }

    /**
     * 공개 키 문자열에서 PEM 헤더, 푸터와 개행을 제거한 키 본문 반환
     */
    fun getOnlyKey(key: String): String {
        // The markers are exact, case-sensitive text, and only "\n" is removed. trim() then drops
        // any surrounding whitespace.
        return key.replace("-----BEGIN PUBLIC KEY-----".toRegex(), "")
            .replace("-----END PUBLIC KEY-----".toRegex(), "")
            .replace("\n", "")
            .trim()
    }

    /**
     * 문자열 gip 압축.
     * @param content 문자열
     * @return 압축된 데이터 바이트 배열
     */
    fun gzip(content: String): ByteArray {
        val bos = ByteArrayOutputStream()
        // use{} closes the writer, which finishes the GZIP trailer. bos must be read only after
        // this block, or the output is truncated.
        GZIPOutputStream(bos).bufferedWriter().use {
            it.write(content)
        }

        // Text is written in UTF-8, which is the charset ungzip reads back.
        return bos.toByteArray()
    }

    /**
     * 바이트 배열 gip 압축 해제.
     * @param content 바이트 배열 데이터
     * @return 문자열
     */
    fun ungzip(content: ByteArray): String =
        GZIPInputStream(content.inputStream()).bufferedReader().use { it.readText() }
}
