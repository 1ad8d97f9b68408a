/*
 * Supplies BigDecimal parsing and the boolean case for LenientNumberTypeAdapter.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import java.math.BigDecimal;

/**
 * Lenient BigDecimal: takes a number, a numeric string ("" and null give null) or a boolean (1/0).
 */
public class BigDecimalTypeAdapter extends LenientNumberTypeAdapter<BigDecimal> {

    @Override
    BigDecimal parse(String text) {
        // Keeps the text's exact digits and scale, so "0.10" stays 0.10 with scale 2.
        return new BigDecimal(text);
    }

    @Override
    BigDecimal fromBoolean(boolean b) {
        return b ? BigDecimal.ONE : BigDecimal.ZERO;
    }
}
