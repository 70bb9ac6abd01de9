/*
 * Helpers for WeChat Pay requests: HMAC-SHA256 and MD5 digests rendered as uppercase hex, a
 * 32-character random nonce, and Unix timestamps in seconds or milliseconds.
 */
package com.daldavel.module.inapp.lebi.wechat;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WXPayUtil {

    public static final String SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * A single SecureRandom, typed as Random, is shared by every nonce call.
     */
    public static final Random RANDOM = new SecureRandom();

    public static String HMACSHA256(String data, String key) throws java.io.UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException{
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        // Both the key and the data are encoded as UTF-8 before signing, so both sides must use
        // the same encoding for signatures to match.
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
        sha256_HMAC.init(secret_key);
        byte[] array = sha256_HMAC.doFinal(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte item : array) {
        	// OR-ing 0x100 forces a three-digit hex string, so substring(1, 3) keeps the leading
        	// zero: byte 0x0A gives "10a", and "0a" is appended.
        	sb.append(Integer.toHexString((item & 0xFF) | 0x100).substring(1, 3));
        }
        // A 32-byte MAC yields 64 uppercase hex characters.
        return sb.toString().toUpperCase();
    }
	
    public static String MD5(String data) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException{
	    MessageDigest md5 = MessageDigest.getInstance("MD5");
	    byte[] array = md5.digest(data.getBytes("UTF-8"));
	    StringBuilder sb = new StringBuilder();
	    for (byte item : array) {
	    	sb.append(Integer.toHexString((item & 0xFF) | 0x100).substring(1, 3));
	    }
	    // A 16-byte digest yields 32 uppercase hex characters, using the same zero-padding trick
	    // as HMACSHA256.
	    return sb.toString().toUpperCase();
	}
	
	public static String generateNonceStr() {
        char[] nonceChars = new char[32];
        for (int index = 0; index < nonceChars.length; ++index) {
            // Each of the 32 characters is drawn uniformly from the 62 symbols.
            nonceChars[index] = SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length()));
        }
        return new String(nonceChars);
    }
	
	public static long getCurrentTimestamp() {
        // Integer division truncates to whole seconds; for example, 12999 ms gives 12.
        return System.currentTimeMillis()/1000;
    }
	
    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }
}
