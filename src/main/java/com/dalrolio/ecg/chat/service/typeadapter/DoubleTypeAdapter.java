/*
 * Supplies Double parsing for LenientNumberTypeAdapter; Double.parseDouble also accepts "1e3" and
 * "NaN".
 */
package com.dalrolio.ecg.chat.service.typeadapter;

/**
 * Lenient double: takes a number, a numeric string ("" and null give null) or a boolean (1/0).
 */
public class DoubleTypeAdapter extends LenientNumberTypeAdapter<Double> {

    @Override
    Double parse(String text) {
        return Double.parseDouble(text);
    }

    @Override
    Double fromBoolean(boolean b) {
        return b ? 1d : 0d;
    }
}
