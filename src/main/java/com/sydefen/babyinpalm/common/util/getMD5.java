/*
 * Hashes the UTF-8 bytes of text with MD5 and writes each of the 16 digest bytes as two hex
 * digits.
 */
package com.sydefen.babyinpalm.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lower-case hex digits, used to sign the requests.
 */
public class getMD5 {
    public static String MD5Format(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns byte -1 into 255, which prints as ff, and %02x pads 10 to 0a, so
                // the result is always 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
