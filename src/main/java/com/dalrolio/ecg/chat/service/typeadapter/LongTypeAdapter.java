/*
 * Supplies Long parsing for LenientNumberTypeAdapter.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import java.math.BigDecimal;

/**
 * Lenient long: takes a number, a numeric string ("" and null give null) or a boolean (1/0).
 */
public class LongTypeAdapter extends LenientNumberTypeAdapter<Long> {

    @Override
    Long parse(String text) {
        // BigDecimal takes "1.5e3", and longValue keeps the whole part, so it gives 1500, while
        // "7.8" gives 7.
        return new BigDecimal(text).longValue();
    }

    @Override
    Long fromBoolean(boolean b) {
        return b ? 1L : 0L;
    }
}
