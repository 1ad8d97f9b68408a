/*
 * MD5 helpers used to build request signatures.
 */
package com.dalrolio.chat.common.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signing and digests.
 */
public class EncryptHelper {

    /**
     * API签名: lower-case hex MD5 of appId, the 13-digit millisecond time and the api secret,
     * joined with nothing between them. The server computes the same value to accept a request.
     */
    public static String sign(String appId, long time, String secret) {
        // Plain concatenation: appId "a", time 1000 and secret "s" hash the string "a1000s".
        return md5(appId + time + secret);
    }

    public static String md5(String text) {
        try {
            // String.valueOf turns a null text into "null" instead of throwing; the UTF-8 bytes
            // are hashed.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xff widens each byte to 0..255, so it prints as exactly two lower-case
                // digits, e.g. -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Java platforms must provide MD5, so this only wraps a checked exception that should
            // not occur.
            throw new IllegalStateException(e);
        }
    }
}
