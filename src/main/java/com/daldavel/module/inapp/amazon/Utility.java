/*
 * Holds two independent helpers for the Amazon billing module: a registry of random nonces and a
 * table of encoded strings. createNonce draws a long from a shared SecureRandom and records it in
 * a static set. isNonceKnown later checks that set and removeNonce clears an entry, so a nonce is
 * created before it is checked and removed once it has been consumed. getString turns one row of
 * STRING_SET, picked by an index constant, into text by remapping each character and
 * Base64-decoding the result through decodeBase64.
 */
package com.daldavel.module.inapp.amazon;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashSet;

public class Utility {
	/**
	 * Returns a fresh random long and remembers it in mNonces. Adding a value that is already
	 * present leaves the set unchanged, so a single removeNonce forgets it for every caller that
	 * received it.
	 */
	public static long createNonce()
	{
		long nonce = RANDOM.nextLong();
		mNonces.add(Long.valueOf(nonce));
		return nonce;
	}
	/**
	 * Loads the Apache Commons Codec Base64 class by name at runtime and invokes its static
	 * decodeBase64(byte[]); the class object passed as the receiver is ignored because the method
	 * is static. Any failure, such as the class not being on the classpath, is printed and the
	 * method returns null.
	 */
	public static byte[] decodeBase64(final byte [] data) {
		byte [] SrcData = data;
		byte [] DstData = null;
		try {
			Class<?> clazz = Class.forName("org.apache.commons.codec.binary.Base64");
			DstData = (byte [])clazz.getMethod("decodeBase64", byte[].class).invoke(clazz, new Object[] {SrcData});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DstData;
	}
	/**
	 * Builds the string for one index constant below; the index must be 0 to 31 or the array
	 * access throws. Each value is cast to a byte and remapped: ASCII letters swap case, digits
	 * are mirrored, and every other character, such as '=' padding, is kept. The remapped bytes
	 * are then Base64-decoded and read as UTF-8.
	 */
	public static String getString(int index) {
		byte [] b = new byte [STRING_SET[index].length];
		for(int i=0; i<STRING_SET[index].length; i++){
			b[i] = (byte)STRING_SET[index][i];
			// Upper-case letter: adding 32 gives its lower-case form, e.g. 'A' (65) becomes 'a'
			// (97).
			if(b[i] >= 65 && b[i] <= 90){//A-Z
				b[i] += 32;
			}
			else if(b[i] >= 97 && b[i] <= 122){//a-z
				// Lower-case letter: subtracting 32 gives its upper-case form, e.g. 'z' (122)
				// becomes 'Z' (90).
				b[i] -= 32;
			}
			else if(b[i] >= 48 && b[i] <= 57){//0-9
				// Digit d becomes 105 - d, mirroring '0'..'9' onto '9'..'0': '0' (48) becomes '9'
				// (57) and '3' (51) becomes '6' (54). Both the letter map and the digit map are
				// their own inverse.
				b[i] = (byte)(105 -(b[i]));
			}
		}
		// Stays empty only if the UTF-8 charset were reported unsupported.
		String ret = "";
		try {
			ret = new String(Utility.decodeBase64(b), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * True only for nonces handed out by createNonce in this process and not yet passed to
	 * removeNonce.
	 */
	public static boolean isNonceKnown(long nonce)
	{
		return mNonces.contains(Long.valueOf(nonce));
	}

	/**
	 * Removing a value that is not in the set does nothing.
	 */
	public static void removeNonce(long nonce)
	{
		mNonces.remove(Long.valueOf(nonce));
	}

	/**
	 * One encoded row per index constant below, 32 rows for indexes 0 to 31, so the row order must
	 * stay in step with those constants. The values are ASCII codes in the remapped Base64 form
	 * that getString reverses.
	 */
	public static final int[][] STRING_SET = {
			{121, 90, 106, 90, 120, 55, 56, 80, 120, 90, 101, 89, 109, 116, 67, 54,
			110, 90, 121, 53, 109, 90, 121, 55, 109, 116, 97, 90, 110, 90, 121, 53, 110, 116, 101, 89, 109, 74, 71, 54,
			110, 74, 101, 55, 109, 118, 49, 88, 109, 74, 101, 88, 109, 116, 75, 56, 110, 74, 67, 89, 110, 74, 75, 54,
			110, 90, 113, 53, 111, 100, 117, 85, 122, 103, 105, 61},
			{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 70, 68, 103, 102, 73, 66, 103, 117, 61},
			{67, 55, 118, 85, 122, 103, 118, 75, 120, 54, 114, 72, 121, 77, 88, 76},
			{66, 103, 48, 78, 120, 54, 114, 72, 121, 77, 88, 76},
			{65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85,
			108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 54, 122, 76, 67,
			77, 76, 77, 69, 115, 52, 74, 109, 78, 109, 61},
			{65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90,
			108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89,
			48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90},
			{65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85,
			108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 55, 88, 86, 122,
			89, 52, 74, 109, 78, 109, 61},
			{65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90,
			108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89,
			48, 83, 66, 55, 67, 85, 121, 90, 106, 90},
			{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 70, 65, 55, 118, 52},
			{67, 55, 118, 85, 122, 103, 118, 75, 120, 55, 84, 76, 69, 113, 61, 61},
			{66, 103, 48, 78, 120, 55, 84, 76, 69, 113, 61, 61},
			{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 70, 68, 120, 110, 76, 67, 77, 76, 75},
			{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 70, 68, 103, 48, 82, 122, 119, 53, 61},
			{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 70, 67, 55, 84, 56},
			{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 70, 67, 54, 114, 72, 68, 103, 117, 61},
			{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 70, 67, 77, 118, 74, 122, 119, 76, 55, 122, 113, 61, 61},
			{67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 80, 122, 97, 61, 61},
			{67, 120, 118, 72, 66, 78, 114, 80, 68, 104, 75, 61}, {68, 119, 52, 80, 67, 120, 118, 76, 65, 119, 113, 61},
			{68, 104, 106, 72, 66, 78, 110, 72, 121, 54, 114, 80, 66, 55, 52, 80, 122, 97, 61, 61},
			{67, 55, 118, 85, 122, 103, 118, 75, 120, 54, 118, 90, 122, 120, 106, 80, 122, 97, 61, 61},
			{67, 55, 118, 85, 122, 103, 118, 75, 120, 54, 110, 57, 121, 120, 114, 76},
			{67, 55, 118, 85, 122, 103, 118, 75, 120, 54, 110, 82, 68, 113, 61, 61},
			{67, 55, 118, 85, 122, 103, 118, 75, 120, 55, 72, 56, 121, 78, 118, 80, 122, 97, 61, 61},
			{67, 55, 118, 85, 122, 103, 118, 75, 120, 54, 114, 86, 65, 55, 118, 85},
			{67, 55, 118, 85, 122, 103, 118, 75, 120, 54, 110, 57, 121, 120, 114, 76, 68, 77, 102, 83, 68, 119, 117, 61},
			{121, 55, 48, 83, 120, 55, 56, 72, 67, 77, 84, 76, 68, 104, 98, 83, 121, 119, 110, 76},
			{66, 103, 48, 78, 120, 55, 114, 72, 68, 103, 101, 61},
			{67, 55, 102, 85, 122, 99, 56, 74, 109, 78, 110, 70, 66, 119, 76, 70, 109, 116, 105, 88, 110, 90, 67, 54,
			110, 74, 71, 90, 110, 74, 121, 88, 109, 100, 109, 54, 110, 74, 71, 56, 109, 116, 105, 89, 111, 100, 67, 55,
			109, 116, 121, 88, 120, 90, 101, 89, 109, 116, 101, 88, 111, 116, 117, 55, 110, 90, 105, 55, 111, 116, 67,
			54, 110, 100, 71, 53, 110, 115, 52, 75, 121, 71, 61, 61},
			{65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85,
			121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77,
			76, 83, 66, 103, 76, 85, 122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90},
			{65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85,
			121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77,
			76, 83, 66, 103, 76, 85, 122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90},
			{121, 55, 48, 83, 120, 55, 76, 57, 122, 119, 56, 87, 67, 77, 76, 74, 122, 113, 61, 61}
	};

	/**
	 * Row indexes into STRING_SET for getString; each must be unique and below the row count.
	 */
	public static final int STRING_DATABASE_NAME = 0;
	public static final int STRING_DATABASE_TABLE_NAME = 1;
	public static final int STRING_DATABASE_SUBTABLE_NAME = 2;
	public static final int STRING_DATABASE_TRDTABLE_NAME = 3;
	public static final int STRING_VERIFY_SERVER_NAME = 4;
	public static final int STRING_VERIFY_TEST_SERVER_NAME = 5;
	public static final int STRING_LOG_SERVER_NAME = 6;
	public static final int STRING_LOG_TEST_SERVER_NAME = 7;
	public static final int STRING_DATABASE_TABLE_ID = 8;
	public static final int STRING_DATABASE_SUBTABLE_ID = 9;
	public static final int STRING_DATABASE_TRDTABLE_ID = 10;
	public static final int STRING_DATABASE_TABLE_USERID = 11;
	public static final int STRING_DATABASE_TABLE_TOKEN = 12;
	public static final int STRING_DATABASE_TABLE_SKU = 13;
	public static final int STRING_DATABASE_TABLE_STATE = 14;
	public static final int STRING_DATABASE_TABLE_RECEIVE_DATA = 15;
	public static final int STRING_DATABASE_TABLE_REQUESTID = 16;
	public static final int STRING_DATABASE_TABLE_QUANTITY = 17;
	public static final int STRING_DATABASE_TABLE_UID = 18;
	public static final int STRING_DATABASE_TABLE_TRID = 19;
	public static final int STRING_DATABASE_SUBTABLE_USERID = 20;
	public static final int STRING_DATABASE_SUBTABLE_STATE = 21;
	public static final int STRING_DATABASE_SUBTABLE_SKU = 22;
	public static final int STRING_DATABASE_SUBTABLE_UID = 23;
	public static final int STRING_DATABASE_SUBTABLE_TOKEN = 24;
	public static final int STRING_DATABASE_SUBTABLE_STATEVALUE = 25;
	public static final int STRING_DATABASE_TABLE_MARKETPLACE = 26;
	public static final int STRING_DATABASE_LOG_DATA = 27;
	public static final int STRING_SANDBOX_DATABASE_NAME = 28;
	public static final int STRING_SANDBOX_VERIFY_SERVER_NAME = 29;
	public static final int STRING_SANDBOX_LOG_SERVER_NAME = 30;
	public static final int STRING_DATABASE_TABLE_ITEMPRICE = 31;

	/**
	 * Shared generator behind createNonce.
	 */
	public static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Outstanding nonces shared by every caller in the process; createNonce fills it and
     * removeNonce empties it.
     */
    public static HashSet<Long> mNonces = new HashSet<Long>();

}
