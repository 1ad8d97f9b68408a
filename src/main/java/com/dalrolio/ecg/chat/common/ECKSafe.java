/*
 * Reads map values leniently: a null map or a missing key gives an empty string or zero instead of
 * failing.
 */
package com.dalrolio.ecg.chat.common;

import java.util.Map;

/**
 * Safe reads from a server map: a missing key, null, or a value of another type gives "" or 0
 * instead of an exception; numbers given as text are parsed.
 */
public class ECKSafe {

    public static String stringForMapKey(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static long longForMapKey(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text is parsed as a double and truncated, so "42.9" gives 42 and "abc" gives 0.
            // Values beyond the long range clamp to its limits.
            return value == null ? 0 : (long) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int intForMapKey(Map<String, Object> map, String key) {
        // The cast keeps only the low 32 bits, so 4294967297 reads as 1.
        return (int) longForMapKey(map, key);
    }
}
