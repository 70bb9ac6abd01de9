/*
 * Holds a shared set of SecureRandom nonces, plus the index constants and integer rows behind
 * getString, which BillingDatabase in this package uses for its file, table and column names. A
 * caller gets a nonce from createNonce, which records it, later asks isNonceKnown and then calls
 * removeNonce to forget it. getString maps one row of STRING_SET to bytes by swapping letter case
 * and mirroring digits, passes them to decodeBase64, which reaches the Apache Commons Codec
 * decoder through reflection, and reads the decoded bytes as UTF-8.
 */
package com.daldavel.module.inapp.tstore;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;

public class Utility {
	public static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Static and shared by all callers; entries stay until removeNonce removes them.
	 */
	public static HashSet<Long> mNonces = new HashSet<>();
	
	/** Create Nonce
	 * @return nonce
	 */
	public static long createNonce() {
		// nextLong covers the whole long range, so negative values and zero can be returned.
		long nonce = RANDOM.nextLong();
        
        mNonces.add(nonce);
        
        return nonce;
	}
	
	/** Check Nonce
	 */
	public static boolean isNonceKnown(long nonce) {
        // Only tests membership; checking does not consume the nonce, so the value stays known
        // until it is removed.
        return mNonces.contains(nonce);
    }
	
	/** Nonce Remove
	 */
	public static void removeNonce(long nonce) {
        mNonces.remove(nonce);
    }
	
	/** Decode Base64
	 */
    public static byte[] decodeBase64(byte[] base64) {
    	byte[] decodeBase64 = null;
		try {
			Class c = Class.forName("org.apache.commons.codec.binary.Base64");
			Method m = c.getMethod("decodeBase64", byte[].class);
			// The method is static, so invoke ignores the receiver argument; a missing class or
			// method or a decoder exception is printed, and null is returned.
			decodeBase64 = (byte[])m.invoke(c, base64);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return decodeBase64;
    }
    
    /** Get String
     */
    public static String getString(int index) {
    	byte[] buff = new byte[STRING_SET[index].length];
    	for(int i = 0; i < STRING_SET[index].length; i++) {
    		byte b1 = (byte)STRING_SET[index][i];

    		// The case swap uses the gap of 32 between ASCII upper and lower case, so 'K' (75)
    		// becomes 'k' (107); digits reflect around the range, '2' (50) becomes 57 - 50 + 48 =
    		// 55, '7'. Any other byte is copied as it is.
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

    	// Stays empty only if UTF-8 were unsupported, and every Java platform is required to
    	// support that charset.
    	String result = "";
    	try {
			result = new String(decodeBase64(buff), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
    }
    

    /**
     * Each constant from 0 to 24 names the STRING_SET row at the same position, and the rows are
     * listed in the order of the constants.
     */
    public static final int STRING_DATABASE_NAME =                     0;
    public static final int STRING_DATABASE_TABLE_NAME =               1;
    public static final int STRING_DATABASE_SUBTABLE_NAME =            2;
    public static final int STRING_VERIFY_SERVER_NAME =                3;
    public static final int STRING_VERIFY_TEST_SERVER_NAME =           4;
    public static final int STRING_LOG_SERVER_NAME =                   5;
    public static final int STRING_LOG_TEST_SERVER_NAME =              6;
    public static final int STRING_ORDER_SERVER_NAME =                 7;
    public static final int STRING_ORDER_TEST_SERVER_NAME =            8;

    public static final int STRING_DATABASE_ID =                       9;
    public static final int STRING_DATABASE_PID =                      10;
    public static final int STRING_DATABASE_QUANTITY =                 11;
    public static final int STRING_DATABASE_UID =                      12;
    public static final int STRING_DATABASE_TRANSACTION =              13;
    public static final int STRING_DATABASE_RESULT =                   14;
    public static final int STRING_DATABASE_ERROR_VALUE =              15;
    public static final int STRING_DATABASE_ERROR_CODE =               16;
    public static final int STRING_DATABASE_ERROR_MSG =                17;
    public static final int STRING_DATABASE_RECEIVE_DATA =             18;
    
    public static final int STRING_DATABASE_LOG_DATA =                 19;
    public static final int STRING_DATABASE_RECEIPT =                  20;  
    public static final int STRING_DATABASE_ORDERVALUE =            	21;
    public static final int STRING_SANDBOX_DATABASE_NAME =				22;
    
    public static final int STRING_SANDBOX_VERIFY_SERVER_NAME =			23;
    public static final int STRING_SANDBOX_LOG_SERVER_NAME =          	24;
    
    /**
     * An index outside 0 to 24 makes getString throw ArrayIndexOutOfBoundsException before any
     * decoding starts.
     */
    public static final int[][] STRING_SET = {
    	{68,104,110,57,66,54,106,76,121,77,76,83,66,103,76,85,122,89,52,75,121,71,61,61},
    	{67,104,118,89,121,55,72,72,67,55,117,61},
    	{66,103,48,78},
    	{65,104,114,57,67,104,109,51,108,89,48,90,108,78,102,87,69,119,48,56,108,77,110,85,108,55,
    		110,86,66,119,56,86,66,73,48,73,65,119,88,83,65,119,52,78,108,54,122,76,67,77,76,77,69,115,
    		52,74,109,78,109,61},
    	{65,104,114,57,67,100,79,86,108,55,56,75,122,120,121,85,121,55,48,84,109,78,118,90,108,77,52,
    		76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,76,85,122,89,48,55,122,120,106,
    		80,122,78,75,85,121,90,106,90},
         {65,104,114,57,67,104,109,51,108,89,48,90,108,78,102,87,69,119,48,56,108,77,110,85,108,55,110,86,66,119,56,86,66,73,48,
             73,65,119,88,83,65,119,52,78,108,55,88,86,122,89,52,74,109,78,109,61},
         {65,104,114,57,67,100,79,86,108,55,56,75,122,120,121,85,121,55,48,84,109,78,118,90,108,77,
             52,76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,76,85,122,89,48,83,66,55,67,85,121,90,106,90},
    	{65,104,114,57,67,104,109,51,108,89,48,90,108,78,102,87,69,119,48,56,108,77,110,85,108,55,
    		110,86,66,119,56,86,66,73,48,73,65,119,88,83,65,119,52,78,108,55,68,76,68,102,48,57,65,119,
    		113,85,121,90,106,90},
    	{65,104,114,57,67,100,79,86,108,55,56,75,122,120,121,85,121,55,48,84,109,78,118,90,108,77,52,
    		76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,76,85,122,89,48,78,122,120,114,
    		70,68,103,76,75,108,77,109,89,67,87,61,61},
    
        {66,54,106,75,122,120,106,82,122,120,75,61},
        {67,104,106,86,122,104,118,74,68,103,76,75},
        {67,120,118,72,66,78,114,80,68,104,75,61},
        {68,119,52,80,67,120,118,76,65,119,113,61},
        {68,104,110,57,66,54,106,76,65,119,113,61},
        {66,119,102,82,122,120,114,89,122,120,110,56,66,104,113,61},
        {66,119,102,82,122,120,114,76,67,78,106,86,67,78,122,72,66,104,118,76},
        {66,119,102,82,122,120,114,76,67,78,106,86,67,77,110,86,122,103,117,61},
        {67,104,118,89,121,55,72,72,67,55,118,75,68,103,76,84,122,113,61,61},
        {67,77,118,74,122,119,76,55,122,119,114,84,122,120,110,90,121,119,68,76},
        {67,55,118,85,122,103,118,75,66,103,48,78,122,103,102,57,121,113,61,61},
        {66,119,102,89,65,55,118,57,67,77,118,74,122,119,76,87,68,97,61,61},
        {66,54,106,75,122,120,106,70,68,77,102,83,68,119,117,61},
        {67,55,102,85,122,99,56,57,67,54,114,86,67,77,118,73,65,119,88,83,65,119,52,78,108,77,114,
        	73},
	    {65,104,114,57,67,104,109,51,108,89,48,90,121,119,52,75,121,77,48,53,108,120,109,85,121,55,48,84,
	    	109,78,118,90,108,77,52,76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,76,85,122,
	    	89,48,55,122,120,106,80,122,78,75,85,121,90,106,90},
	    {65,104,114,57,67,104,109,51,108,89,48,90,121,119,52,75,121,77,48,53,108,120,109,85,121,55,
	    	48,84,109,78,118,90,108,77,52,76,68,99,48,74,66,55,56,84,66,55,53,86,121,77,76,83,66,103,76,
	    	85,122,89,48,83,66,55,67,85,121,90,106,90}
    };
}
