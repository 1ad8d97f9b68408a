/*
 * Reads any JSON value as a string, so a String field does not fail on another token type; writing
 * is a plain string value.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lenient string: a number or boolean gives its text, an object or array its JSON text.
 */
public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(in.nextBoolean());
        }
        if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
            // Parses the whole object or array and writes it back as compact text, so { "a" : 1 }
            // becomes {"a":1}.
            return JsonParser.parseReader(in).toString();
        }
        // Covers string and number tokens; a number keeps its JSON text, so 1.50 stays "1.50".
        return in.nextString();
    }
}
