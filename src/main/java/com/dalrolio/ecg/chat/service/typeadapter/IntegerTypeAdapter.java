/*
 * Supplies Integer parsing for LenientNumberTypeAdapter, going through BigDecimal.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import java.math.BigDecimal;

/**
 * Lenient int: takes a number, a numeric string ("" and null give null) or a boolean (1/0).
 */
public class IntegerTypeAdapter extends LenientNumberTypeAdapter<Integer> {

    @Override
    Integer parse(String text) {
        // BigDecimal accepts "3.0" and "1e2", and intValue drops the fraction, so "3.9" gives 3.
        return new BigDecimal(text).intValue();
    }

    @Override
    Integer fromBoolean(boolean b) {
        return b ? 1 : 0;
    }
}
