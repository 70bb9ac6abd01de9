/*
 * Hashes strings to uppercase hex SHA-1 digests and encrypts or decrypts byte arrays with AES,
 * using the first 16 key bytes. sha1Hex turns its digest into text through toHex. The two AES
 * methods are independent of each other and return null for null or empty input.
 */
package download;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils
{
	static protected final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Hashes the UTF-8 bytes of message and returns null if SHA-1 or UTF-8 is unavailable, so
	 * callers must check the result.
	 */
	public static String sha1Hex(String message)
	{
		String ret;
		MessageDigest md;
		ret = null;
		try
		{
			md = MessageDigest.getInstance("SHA-1");
			byte[] bytes = message.getBytes("UTF-8");
			md.update(bytes, 0, bytes.length);
			ret = toHex(md.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public static String toHex(final byte[] data)
	{
		final char[] out = new char[data.length << 1];
		for (int i = 0, j = 0; i < data.length; i++)
		{
			// Masking before the shift stops a negative byte from sign-extending: 0xAB gives
			// indexes 10 then 11, which is "AB".
			out[j++] = hexDigits[(0xF0 & data[i]) >>> 4]; // Strip off high
															// nibble
			out[j++] = hexDigits[0x0F & data[i]]; // Strip off low nibble
		}
		return new String(out);
	}
	
	public static byte[] aesEncrypt(final byte[] key, final byte[] message) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    byte[] raw = key;
	    byte[] encoded = null;
	    // Only key bytes 0 to 15 form the AES-128 key; a key shorter than 16 bytes makes
	    // SecretKeySpec throw IllegalArgumentException.
	    SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, 16, "AES");
	    if ( message != null && message.length > 0) {
	    	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7PADDING");
	    	cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	    	// Padding rounds the output up to the next multiple of 16: 20 bytes give 32, and 16
	    	// bytes also give 32.
	    	encoded = cipher.doFinal(message);
	    }
	    else {
	    	Log.d("_ndk_", "message is NULL!");
	    }
	    return encoded;
    }
	
	public static byte[] aesDecrypt(final byte[] key, final byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    byte[] raw = key;
	    SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, 16, "AES");
	    byte[] original = null ;
	    if ( encrypted != null && encrypted.length > 0) {
	    	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7PADDING");
	    	cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    	// The input length must be a multiple of 16, else IllegalBlockSizeException is thrown.
	    	original = cipher.doFinal(encrypted);
	    }
	    else {
	    	Log.d("_ndk_", "encrypted is NULL!");
	    }
	    return original;
    }
}
