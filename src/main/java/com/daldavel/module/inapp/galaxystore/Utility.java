/*
 * Supplies the Galaxy Store module's database, table, column and server strings, stored as rows of
 * remapped Base64 in STRING_SET and picked by the index constants. getString swaps the case of
 * ASCII letters, mirrors digits, Base64-decodes the result with decodeBase64 and reads it as
 * UTF-8. BillingDatabase builds its schema and queries from these strings.
 */
package com.daldavel.module.inapp.galaxystore;

import java.io.UnsupportedEncodingException;

public class Utility {
	/**
	 * Row indexes into STRING_SET, 0 to 17; each must stay in step with the row order below.
	 */
	public static final int STRING_DATABASE_NAME = 0;
	public static final int STRING_SANDBOX_DATABASE_NAME = 1;
	public static final int STRING_DATABASE_TABLE_NAME = 2;
	public static final int STRING_DATABASE_SUBTABLE_NAME = 3;
	public static final int STRING_DATABASE_ID = 4;
	public static final int STRING_DATABASE_LOG_DATA = 5;
	public static final int STRING_VERIFY_SERVER_NAME = 6;
	public static final int STRING_VERIFY_TEST_SERVER_NAME = 7;
	public static final int STRING_VERIFY_SANDBOX_SERVER_NAME = 8;
	public static final int STRING_LOG_SERVER_NAME = 9;
	public static final int STRING_LOG_TEST_SERVER_NAME = 10;
	public static final int STRING_LOG_SANDBOX_SERVER_NAME = 11;
	public static final int STRING_DATABASE_PID = 12;
	public static final int STRING_DATABASE_UID = 13;
	public static final int STRING_DATABASE_TRANSACTION = 14;
	public static final int STRING_DATABASE_CONSUME_RESULT = 15;
	public static final int STRING_DATABASE_ADDITIONALINFO = 16;
	public static final int STRING_DATABASE_VERIFY_RESULT = 17;

	/**
	 * Eighteen encoded rows, one per index constant. Changing a row changes the text getString
	 * returns, and for a database or table name that means a different file or table.
	 */
	public static final int[][] STRING_SET = {
		{122, 55, 102, 83, 121, 120, 72, 52, 67, 54, 114, 86, 67, 77, 118, 73, 65,
			119, 88, 83, 65, 119, 52, 78, 108, 77, 114, 73},
		{67, 55, 102, 85, 122, 103, 106, 86, 69, 99, 56, 78, 121, 119, 88, 72, 69, 104, 76, 90, 68, 103, 48, 89,
			122, 119, 106, 80, 66, 103, 88, 80, 66, 77, 67, 85, 122, 103, 105, 61},
		{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 57, 121, 119, 106, 83, 122, 113, 61, 61},
		{66, 103, 48, 78, 68, 103, 102, 73, 66, 103, 117, 61},
		{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 75, 121, 120, 114, 72},
		{66, 103, 48, 78, 122, 103, 102, 57, 121, 113, 61, 61},
		{65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85,
			108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 54, 122, 76, 67,
			77, 76, 77, 69, 115, 52, 74, 109, 78, 109, 61},
		{65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90,
			108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89,
			48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90},
		{65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85,
			121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77,
			76, 83, 66, 103, 76, 85, 122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90},
		{65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85,
			108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 55, 88, 86, 122,
			89, 52, 74, 109, 78, 109, 61},
		{65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90,
			108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89,
			48, 83, 66, 55, 67, 85, 121, 90, 106, 90},
		{65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85,
			121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77,
			76, 83, 66, 103, 76, 85, 122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90},
		{67, 104, 106, 86, 122, 104, 118, 74, 68, 103, 76, 75}, {68, 120, 110, 76, 67, 77, 76, 75},
		{67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 115, 122, 120, 110, 87, 66, 55, 52, 90, 122, 113, 61, 61},
		{121, 55, 48, 85, 67, 54, 118, 84, 122, 118, 106, 76, 67, 54, 98, 86, 66, 78, 110, 76},
		{121, 119, 114, 75, 65, 120, 114, 80, 66, 55, 52, 72, 66, 101, 76, 85, 122, 77, 49, 61},
		{68, 77, 118, 89, 65, 119, 122, 52, 117, 77, 118, 90, 67, 103, 48, 85, 67, 55, 117, 61}
		};
	
	/**
	 * Calls Apache Commons Codec's Base64.decodeBase64, found by reflection at runtime. If the
	 * class or method cannot be found or invoked, the stack trace is printed and null is returned.
	 */
	public static byte[]decodeBase64 (final byte [] data) {
		byte[] SrcData = data;
		byte[] DstData = null;
		try {
		   Class<?> clazz = Class.forName("org.apache.commons.codec.binary.Base64");
		   DstData = (byte[]) clazz.getMethod("decodeBase64", byte[].class).invoke(clazz, new Object[] {SrcData});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DstData;
	}
	
	/**
	 * Applies the same transform as the Amazon module's getString. An index outside 0 to 17
	 * throws, letters swap case by 32, digits d become 105 - d, and other bytes such as '=' pass
	 * through unchanged before decoding.
	 */
	public static String getString(final int index) {
		byte[] b = new byte[STRING_SET[index].length];
		for (int i = 0; i < STRING_SET[index].length; i++) {
			b[i] = (byte)STRING_SET[index][i];
			if (b[i] >= 65 && b[i] <= 90) {//A-Z
				b[i] += 32;
				// Each continue skips to the next byte; because every branch is the last statement
				// in the loop body, the result is the same without it.
				continue;
			} else if (b[i] >= 97 && b[i] <= 122) {//a-z
				b[i] -= 32;
				continue;
			} else if (b[i] >= 48 && b[i] <= 57) {//0-9
				// For example, '1' (49) becomes '8' (56); applying the map twice restores the
				// original digit.
				b[i] = (byte)(105 - b[i]);
				continue;
			}
		}
		// Returned empty only if UTF-8 were reported unsupported.
		String ret = "";
		try {
			ret = new String(Utility.decodeBase64(b), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ret;		
	}
}
