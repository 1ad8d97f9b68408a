/*
 * Supplies Float parsing for LenientNumberTypeAdapter. Text is rounded to the nearest float, so
 * "0.1" is not stored exactly.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

/**
 * Lenient float: takes a number, a numeric string ("" and null give null) or a boolean (1/0).
 */
public class FloatTypeAdapter extends LenientNumberTypeAdapter<Float> {

    @Override
    Float parse(String text) {
        return Float.parseFloat(text);
    }

    @Override
    Float fromBoolean(boolean b) {
        return b ? 1f : 0f;
    }
}
