/*
 * Shared reading for the lenient number adapters. Subclasses supply only parse and fromBoolean,
 * and read picks between them by token type, so every subclass handles null, blank and bad text
 * the same way.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lenient number: takes a number, a numeric string ("" and null give null) or a boolean (1/0).
 */
abstract class LenientNumberTypeAdapter<T extends Number> extends TypeAdapter<T> {

    /** The number that the text stands for; throws NumberFormatException when it is none. */
    abstract T parse(String text);

    abstract T fromBoolean(boolean b);

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        out.value(value);
    }

    @Override
    public T read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return fromBoolean(in.nextBoolean());
        }
        // A number token is read as its text too, so both 5 and "5" go through parse, and trimming
        // lets " 5 " pass.
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return parse(text);
        } catch (NumberFormatException e) {
            // Text such as "abc" ends as a JsonSyntaxException, Gson's exception for malformed
            // input, with the text in the message.
            throw new JsonSyntaxException("not a number: " + text, e);
        }
    }
}
