/*
 * Hashes strings with MD5 into hex text.
 */
package com.dorbebex.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EncryptUtil() {
    }

    /**
     * The MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits.
     */
    public static String md5(String text) {
        byte[] digest;
        try {
            // A fixed charset makes the digest the same on any device; a null text throws
            // NullPointerException.
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // The high nibble comes first, and the & 0xf drops the sign bits, so byte 0xA5 (-91)
            // gives 'a' then '5'.
            hex[i * 2] = HEX[(digest[i] >> 4) & 0xf];
            hex[i * 2 + 1] = HEX[digest[i] & 0xf];
        }
        return new String(hex);
    }
}
