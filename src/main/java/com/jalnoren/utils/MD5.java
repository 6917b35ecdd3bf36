/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters; null input gives ""
 * instead of a hash.
 */
package com.jalnoren.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5工具：UTF-8字节的小写十六进制MD5
 */
public class MD5 {

    public static String MD5Encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so a negative byte doesn't print as a
                // long ffff.. run, and %02x pads each byte to two digits, so 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toMD5(String s) {
        return MD5Encode(s);
    }
}
