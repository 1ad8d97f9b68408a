/*
 * Holds an equality check that accepts null on either side.
 */
package com.dalrolio.mailsdk.util;

public class StringUtils {
    /**
     * Null-safe equals.
     */
    public static boolean isEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
