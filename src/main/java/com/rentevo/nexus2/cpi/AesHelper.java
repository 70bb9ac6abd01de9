/*
 * Wraps AES in CBC mode without cipher padding, using a key and IV given as hex strings, and adds
 * hex and Base64 helpers. The constructor parses both hex strings once and creates one Cipher,
 * which encrypt and decrypt re-initialize on every call. encrypt pads the text with spaces to a
 * multiple of 16 characters and returns raw bytes. decrypt takes its input as hex, so callers
 * convert between the two with bytesToHex. The byte-array Base64 helpers call commons-codec by
 * reflection and return null when that fails.
 */
package com.rentevo.nexus2.cpi;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

	private String ivText;
	private String keyText;
	private IvParameterSpec ivSpec;   
	private SecretKeySpec keySpec;
	private Cipher cipher;

	public AesHelper(String ivText , String keyText) {		
		this.ivText = ivText;
		this.keyText = keyText;
		// hexToBytes returns null for a null or one-character string, so both texts need at least
		// one full hex pair; AES needs a key of 16, 24 or 32 bytes, and CBC needs a 16-byte IV.
		ivSpec = new IvParameterSpec(hexToBytes(this.ivText));
		keySpec = new SecretKeySpec(hexToBytes(this.keyText), "AES");

		try {
			// If this transformation is unavailable, the trace is printed and cipher stays null.
			cipher = Cipher.getInstance("AES/CBC/NoPadding");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives two lowercase hex digits per byte, e.g. {5, -1} gives "05ff". The zero is added by
	 * hand because Integer.toHexString drops it. An empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] buf) {
		String strHex = "";
		int len;

		if (buf == null) {
			return null;
		}

		len = buf.length;

		for (int i = 0; i < len; i++) {
			if ((buf[i] & 0xff) < 0x10)
				strHex += "0";
			strHex += Integer.toHexString(buf[i] & 0xff);
		}
		return strHex;
	}

	public static byte[] encodeBase64(byte[] pszIn) {
		byte[] pszOut = null;

		try {
			// The class is resolved at run time; if it is absent or the call throws, the trace is
			// printed and null is returned.
			Class _c = Class.forName("org.apache.commons.codec.binary.Base64");
			Method _m = _c.getMethod("encodeBase64",	new Class[] {byte[].class});
			pszOut = (byte[]) _m.invoke(_c, new Object[] { pszIn });
		} catch(Exception e) {
			e.printStackTrace();
		}

		return pszOut;
	}

	public static byte[] decodeBase64(byte[] pszIn) {
		byte[] pszOut = null;

		try {
			Class _c = Class.forName("org.apache.commons.codec.binary.Base64");
			Method _m = _c.getMethod("decodeBase64",	new Class[] {byte[].class});
			pszOut = (byte[]) _m.invoke(_c, new Object[] { pszIn });
		} catch(Exception e) {
			e.printStackTrace();
		}

		return pszOut;
	}

	public static String encodeBase64String(String pszIn) {
		byte[] in = pszIn.getBytes();
		byte[] out = encodeBase64(in);
		String pszOut = new String(out);
		return pszOut;
	}

	public static String decodeBase64String(String pszIn) {
		byte[] in = pszIn.getBytes();
		byte[] out = decodeBase64(in);
		String pszOut = new String(out);
		return pszOut;
	}

	private static String padWithSpaces(String str) {
		// Always adds between 1 and 16 spaces: a 3-char string gets 13 to reach 16, while a
		// 16-char string gets 16 more and becomes 32.
		int len = 16 - (str.length() % 16);
		int index = 0;
		while (index < len) {
			str += ' ';
			++index;
		}

		return str;
	}

	public byte[] encrypt(String raw) {
		try {

			// The exception leaves through rethrowUnchecked, so callers see it even though encrypt
			// declares nothing.
			if (raw == null || raw.length() == 0) {
				throw new Exception("Empty string");
			}

			try {
				// The same key and IV are used on every call, so identical plaintexts give
				// identical ciphertext.
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
				// NoPadding needs the input to be a multiple of 16 bytes, which padWithSpaces
				// supplies when every character is a single byte.
				byte[] enc = cipher.doFinal(padWithSpaces(raw).getBytes());			
				return enc;

			} catch (Exception e) {
				// Only the message is kept, with the method name as a prefix; the original type
				// and stack are dropped.
				throw new Exception("[encrypt] " + e.getMessage());
			}

		} catch (Exception e) {
			throw rethrowUnchecked(e);
		}
	}

	public byte[] decrypt(String encrypted) {

		try {

			if (encrypted == null || encrypted.length() == 0) {
				throw new Exception("Empty string");
			}

			try {
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
				// The result still ends with the spaces that encrypt added; nothing strips them
				// here.
				byte[] original = cipher.doFinal(hexToBytes(encrypted));		 

				return original;

			} catch (Exception e) {
				throw new Exception("[decrypt] " + e.getMessage());
			}

		} catch (Exception e) {
			throw rethrowUnchecked(e);
		}

	}

	public byte[] hexToBytes(String hexString) { 

		// For an odd length the last digit is ignored, e.g. "0aff1" gives {10, -1}.
		if (hexString == null || hexString.length() < 2) return null;

		int len = hexString.length() / 2; 
		byte[] retval = new byte[len]; 

		for (int i=0; i < len; i++){ 
			// parseInt yields 0..255 for a valid pair, and the cast wraps values above 127 to
			// negatives; a non-hex pair throws NumberFormatException.
			retval[i] = (byte)Integer.parseInt(hexString.substring(i*2,i*2+2), 16); 		    
		} 

		return retval; 
	} 

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site and the cast is erased, so the
		// checked exception passes up unchanged; the return type only lets callers write throw
		// before the call.
		throw (T) thrown;
	}

}
