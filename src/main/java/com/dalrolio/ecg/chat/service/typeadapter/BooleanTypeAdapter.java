/*
 * Reads a boolean from whatever JSON token comes: a boolean token directly, and anything else
 * through its string form.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lenient boolean: takes true/false, a number (non-zero is true) or a string ("true" or a non-zero
 * number is true; "" and null give null).
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        // nextString also accepts a number token and returns its text, so 1 arrives here as "1".
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            // "0.0" gives false and "2" gives true. A word other than "true", such as "yes", is
            // not a number, so it falls to false below instead of failing.
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
