/*
 * Bridges Gson and org.json. Reading goes through Gson's JsonElement adapter to a text that
 * JSONObject then parses, and writing puts the object's own JSON text straight into the output.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json's JSONObject as JSON: read from an object, or from a string holding one ("" gives
 * null); written as its JSON text.
 */
public class JSONObjectTypeAdapter extends TypeAdapter<JSONObject> {

    private final TypeAdapter<JsonElement> mElementAdapter;

    public JSONObjectTypeAdapter(Gson gson) {
        // Taken from the Gson passed in, so reading follows that Gson's own JsonElement handling.
        mElementAdapter = gson.getAdapter(JsonElement.class);
    }

    @Override
    public void write(JsonWriter out, JSONObject value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.jsonValue(value.toString());
        }
    }

    @Override
    public JSONObject read(JsonReader in) throws IOException {
        JsonElement element = mElementAdapter.read(in);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A string value is parsed as the JSON it holds, while an object element is first turned
        // back into text.
        String text = element.isJsonPrimitive() ? element.getAsString() : element.toString();
        if (text.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Wrapped so that a text which is no JSON object, such as "abc" or a number, fails as
            // Gson's own syntax error.
            throw new JsonSyntaxException(e);
        }
    }
}
