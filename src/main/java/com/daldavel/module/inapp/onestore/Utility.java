/*
 * Holds static helpers that the billing module shares: a set of random nonces for the whole
 * process, a Base64 decoder found at run time, and a table of encoded strings read by index.
 * createNonce draws a value from one SecureRandom and records it in mNonces. isNonceKnown and
 * removeNonce then query and drop that value, so a nonce counts as known only while it sits in the
 * set. getString turns a STRING_SET row back into text: it maps each character, passes the result
 * to decodeBase64, and reads the bytes as UTF-8. The STRING_* constants give names to the row
 * indexes.
 */
package com.daldavel.module.inapp.onestore;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;

public class Utility {

    /**
     * One generator is shared by all callers. SecureRandom seeds itself, so no setup call is
     * needed before createNonce.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Holds nonces that were added and not yet removed. The set lives as long as the process and
     * is shared by every caller, and a value leaves it only through remove.
     */
    public static HashSet<Long> mNonces = new HashSet<Long>();

    /**
     * Returns a random 64-bit value and records it. If the same value is already in the set, add
     * leaves the set unchanged, but the value is still returned.
     */
    public static long createNonce() {
        long nonce = RANDOM.nextLong();
        mNonces.add(nonce);
        return nonce;
    }

    /**
     * Decodes Base64 bytes through Apache Commons Codec, whose class is looked up by name only
     * when this method runs. Method.invoke ignores its first argument for a static method, so
     * passing the Class object works. Any failure, such as the class being absent or the call
     * throwing, is printed and yields null.
     */
    public static byte[] decodeBase64(byte[] data) {
        byte[] decoded = null;
        try {
            Class<?> base64 = Class.forName("org.apache.commons.codec.binary.Base64");
            Method decodeBase64 = base64.getMethod("decodeBase64", byte[].class);
            decoded = (byte[]) decodeBase64.invoke(base64, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decoded;
    }

    /**
     * Row indexes into STRING_SET, one for each row from 0 to 27. getString takes one of these.
     */
    public static final int STRING_DATABASE_NAME = 0;
    public static final int STRING_DATABASE_TABLE_NAME = 1;
    public static final int STRING_DATABASE_SUBTABLE_NAME = 2;
    public static final int STRING_VERIFY_SERVER_NAME = 3;
    public static final int STRING_VERIFY_TEST_SERVER_NAME = 4;
    public static final int STRING_LOG_SERVER_NAME = 5;
    public static final int STRING_LOG_TEST_SERVER_NAME = 6;
    public static final int STRING_ORDER_SERVER_NAME = 7;
    public static final int STRING_ORDER_TEST_SERVER_NAME = 8;
    public static final int STRING_DATABASE_ID = 9;
    public static final int STRING_DATABASE_PID = 10;
    public static final int STRING_DATABASE_QUANTITY = 11;
    public static final int STRING_DATABASE_UID = 12;
    public static final int STRING_DATABASE_TRANSACTION = 13;
    public static final int STRING_DATABASE_RESULT = 14;
    public static final int STRING_DATABASE_ERROR_VALUE = 15;
    public static final int STRING_DATABASE_ERROR_CODE = 16;
    public static final int STRING_DATABASE_ERROR_MSG = 17;
    public static final int STRING_DATABASE_RECEIVE_DATA = 18;
    public static final int STRING_DATABASE_LOG_DATA = 19;
    public static final int STRING_DATABASE_RECEIPT = 20;
    public static final int STRING_DATABASE_ORDERVALUE = 21;
    public static final int STRING_SANDBOX_DATABASE_NAME = 22;
    public static final int STRING_SANDBOX_VERIFY_SERVER_NAME = 23;
    public static final int STRING_SANDBOX_LOG_SERVER_NAME = 24;
    public static final int STRING_INIT_MARKET_SERVER_NAME = 25;
    public static final int STRING_INIT_MARKET_TEST_SERVER_NAME = 26;
    public static final int STRING_SANDBOX_INIT_MARKET_SERVER_NAME = 27;

    /**
     * Each row holds the character codes of Base64 text with letter case swapped and digits
     * mirrored. getString undoes both steps before decoding.
     */
    public static final int[][] STRING_SET =
    {
        { 68, 104, 110, 57, 66, 54, 106, 76, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 52, 75, 121, 71, 61, 61, },
        { 67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 117, 61, },
        { 66, 103, 48, 78, },
        { 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 54, 122, 76, 67, 77, 76, 77, 69, 115, 52, 74, 109, 78, 109, 61, },
        { 65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90, },
        { 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 55, 88, 86, 122, 89, 52, 74, 109, 78, 109, 61, },
        { 65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90, },
        { 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 55, 68, 76, 68, 102, 48, 57, 65, 119, 113, 85, 121, 90, 106, 90, },
        { 65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 78, 122, 120, 114, 70, 68, 103, 76, 75, 108, 77, 109, 89, 67, 87, 61, 61, },
        { 66, 54, 106, 75, 122, 120, 106, 82, 122, 120, 75, 61, },
        { 67, 104, 106, 86, 122, 104, 118, 74, 68, 103, 76, 75, },
        { 67, 120, 118, 72, 66, 78, 114, 80, 68, 104, 75, 61, },
        { 68, 119, 52, 80, 67, 120, 118, 76, 65, 119, 113, 61, },
        { 68, 104, 110, 57, 66, 54, 106, 76, 65, 119, 113, 61, },
        { 66, 119, 102, 82, 122, 120, 114, 89, 122, 120, 110, 56, 66, 104, 113, 61, },
        { 66, 119, 102, 82, 122, 120, 114, 76, 67, 78, 106, 86, 67, 78, 122, 72, 66, 104, 118, 76, },
        { 66, 119, 102, 82, 122, 120, 114, 76, 67, 78, 106, 86, 67, 77, 110, 86, 122, 103, 117, 61, },
        { 67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 75, 68, 103, 76, 84, 122, 113, 61, 61, },
        { 67, 77, 118, 74, 122, 119, 76, 55, 122, 119, 114, 84, 122, 120, 110, 90, 121, 119, 68, 76, },
        { 67, 55, 118, 85, 122, 103, 118, 75, 66, 103, 48, 78, 122, 103, 102, 57, 121, 113, 61, 61, },
        { 66, 119, 102, 89, 65, 55, 118, 57, 67, 77, 118, 74, 122, 119, 76, 87, 68, 97, 61, 61, },
        { 66, 54, 106, 75, 122, 120, 106, 70, 68, 77, 102, 83, 68, 119, 117, 61, },
        { 67, 55, 102, 85, 122, 99, 56, 57, 67, 54, 114, 86, 67, 77, 118, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 77, 114, 73, },
        { 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90, },
        { 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90, },
        { 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 78, 102, 87, 69, 119, 48, 56, 108, 77, 110, 85, 108, 55, 110, 86, 66, 119, 56, 86, 66, 73, 48, 73, 65, 119, 88, 83, 65, 119, 52, 78, 108, 55, 76, 85, 65, 120, 113, 85, 121, 90, 106, 90, },
        { 65, 104, 114, 57, 67, 100, 79, 86, 108, 55, 56, 75, 122, 120, 121, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 80, 66, 77, 76, 57, 108, 77, 109, 89, 67, 87, 61, 61, },
        { 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 121, 119, 52, 75, 121, 77, 48, 53, 108, 120, 109, 85, 121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74, 66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85, 122, 89, 48, 80, 66, 77, 76, 57, 108, 77, 109, 89, 67, 87, 61, 61, }
    };

    /**
     * Rebuilds the text of one row: it maps each code back, Base64-decodes the bytes and reads
     * them as UTF-8. An index outside the table throws ArrayIndexOutOfBoundsException at the first
     * array access, before any decoding.
     */
    public static String getString(int index) {
        byte[] ret = new byte[STRING_SET[index].length];
        for (int pos = 0; pos < STRING_SET[index].length; pos++) {
            byte b = (byte) STRING_SET[index][pos];
            // Letters swap case across the 0x20 gap between ASCII cases. For example, 'A' (65)
            // becomes 'a' (97) and 'z' (122) becomes 'Z' (90). Other characters such as '=', '+'
            // or '/' pass through unchanged.
            if (b >= 'A' && b <= 'Z') {
                b += 0x20;
            } else if (b >= 'a' && b <= 'z') {
                b -= 0x20;
            } else if (b >= '0' && b <= '9') {
                // Digits mirror around the middle of 0 to 9. Since '0' + '9' is 105, '3' (51)
                // becomes 105 - 51 = 54, which is '6'. Applying the step twice gives back the
                // original digit.
                b = (byte) ('0' + '9' - b);
            }

            ret[pos] = b;
        }

        String utf8 = null;
        try {
            // Java requires every platform to support UTF-8, so the catch below can only turn this
            // into an empty string in a case the platform rules out.
            utf8 = new String(decodeBase64(ret), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            utf8 = "";
            e1.printStackTrace();
        }

        return utf8;
    }

    /**
     * True while the value is in mNonces, that is, after createNonce has added it and before
     * removeNonce has dropped it.
     */
    public static boolean isNonceKnown(long nonce) {
        return mNonces.contains(nonce);
    }

    /**
     * Removing a value that is absent leaves the set unchanged.
     */
    public static void removeNonce(long nonce) {
        mNonces.remove(nonce);
    }
}
