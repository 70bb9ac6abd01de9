/*
 * Keeps a process-wide set of random nonces and turns the integer rows of STRING_SET into text.
 * createNonce draws a SecureRandom long and records it in mNonces, isNonceKnown tests whether it
 * is recorded and removeNonce drops it, so a caller creates a nonce first and checks, then removes
 * it later. getString swaps letter case and mirrors digits in one row, hands the bytes to
 * decodeBase64, which reaches the Apache Commons Codec decoder through reflection, and reads the
 * result as UTF-8.
 */
package com.daldavel.module.inapp.thirdpartybilling;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;

public class Utility {
	public static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Static and shared by every caller; a nonce stays in the set until removeNonce is called for
	 * it.
	 */
	public static HashSet<Long> mNonces = new HashSet<>();

	public static long createNonce() {
		long nonce = RANDOM.nextLong();
        
        // If nextLong repeats a value already held, add leaves the set unchanged, and one
        // removeNonce then forgets it for both callers.
        mNonces.add(nonce);
        
        return nonce;
	}
	
	public static boolean isNonceKnown(long nonce) {
        return mNonces.contains(nonce);
    }
	
	public static void removeNonce(long nonce) {
        mNonces.remove(nonce);
    }
	
	   
    public static byte[] decodeBase64(byte[] base64) {
    	byte[] decodeBase64 = null;
		try {
			Class c = Class.forName("org.apache.commons.codec.binary.Base64");
			Method m = c.getMethod("decodeBase64", byte[].class);
			// decodeBase64 is static, so invoke ignores the receiver; any failure, such as the
			// class being absent, is printed and leaves the result null.
			decodeBase64 = (byte[])m.invoke(c, base64);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return decodeBase64;
    }
    public static String getString(int index) {
    	byte[] buff = new byte[STRING_SET[index].length];
    	for(int i = 0; i < STRING_SET[index].length; i++) {
    		byte b1 = (byte)STRING_SET[index][i];

    		// ASCII upper and lower case differ by 32, so 'B' (66) becomes 'b' (98) and the
    		// reverse; digits are mirrored, '3' (51) becomes 57 - 51 + 48 = 54, '6'. Other bytes
    		// pass through unchanged.
    		if (b1 >= 'A' && b1 <= 'Z') {
    			// A~Z -> a~z
    			b1 += 32;
    		} else if (b1 >= 'a' && b1 <= 'z') {
    			// a~z -> A~Z
    			b1 -= 32;
    		} else if (b1 >= '0' && b1 <= '9') {
    			// 0~9 -> 9~0
    			b1 = (byte)((57 - b1) + 48);
    		}
    		buff[i] = (byte)b1;
    	}

    	String result = "";
    	try {
			result = new String(decodeBase64(buff), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
    }
    

    /**
     * Each index from 0 to 5 selects the STRING_SET row at that position; any other index makes
     * getString throw ArrayIndexOutOfBoundsException.
     */
    public static final int STRING_REQUEST_NAME =						0;
    public static final int STRING_REQUEST_TEST_NAME =              	1;
    public static final int STRING_CHECK_NAME =                        2;
    public static final int STRING_CHECK_TEST_NAME =                   3;
    public static final int STRING_RESTORE_NAME =                      4;
    public static final int STRING_RESTORE_TEST_NAME = 		        5;
    
    public static final int[][] STRING_SET = {
    	{65,104,114,57,67,104,109,51,108,89,48,84,108,77,68,73,65,119,88,83,108,77,110,86,66,116,106,
    		56,67,89,52,74,66,55,57,86,122,55,48,86,122,55,88,76,108,55,110,79,122,119,110,82,66,54,118,
    		57,108,55,76,57,122,119,56,74,121,120,106,57,108,87,61,61},
    	{65,104,114,57,67,100,79,86,108,54,114,76,67,54,113,85,66,115,52,78,121,77,76,83,66,99,52,74,
    		66,55,57,89,68,120,109,85,121,55,48,84,108,55,68,86,66,55,68,83,122,115,48,74,65,103,118,74,
    		65,55,48,56,68,99,48,80,68,103,118,84,121,55,102,89,68,99,49,61},
    	{65,104,114,57,67,104,109,51,108,89,48,84,108,77,68,73,65,119,88,83,108,77,110,86,66,116,106,
    		56,67,89,52,74,66,55,57,86,121,55,72,72,67,77,68,76,121,55,72,76,121,55,83,86,121,55,72,76,
    		121,55,83,86},
    	{65,104,114,57,67,100,79,86,108,54,114,76,67,54,113,85,66,115,52,78,121,77,76,83,66,99,52,74,
    		66,55,57,89,68,120,109,85,121,55,48,84,108,55,110,79,121,120,106,78,122,119,110,79,122,119,
    		110,82,108,55,110,79,122,119,110,82,108,87,61,61},
    	{65,104,114,57,67,104,109,51,108,89,48,84,108,77,68,73,65,119,88,83,108,77,110,86,66,116,106,
    		56,67,89,52,74,66,55,57,86,67,77,118,90,68,103,48,89,122,115,48,78,122,120,114,83,65,120,
    		110,57},
    	{65,104,114,57,67,100,79,86,108,54,114,76,67,54,113,85,66,115,52,78,121,77,76,83,66,99,52,74,
    		66,55,57,89,68,120,109,85,121,55,48,84,108,54,106,76,67,54,114,86,67,77,117,86,122,55,118,57,
    		66,103,76,90,68,97,61,61}
    };

    
}
