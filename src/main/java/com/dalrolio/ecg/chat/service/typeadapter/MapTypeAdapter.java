/*
 * Converts frame maps both ways through ECKMapJsonUtil. Reading first parses the whole value with
 * Gson, then reparses its text as a JSONObject, which ECKMapJsonUtil turns into the map. Writing
 * uses ECKMapJsonUtil's text for the map.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.lanvetor.util.ECKMapJsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map&lt;String, Object&gt; (an offline message, a whole push frame) read as the socket's frames are,
 * through ECKMapJsonUtil: nested objects HashMap, whole numbers Integer or Long.
 */
public class MapTypeAdapter extends TypeAdapter<Map<String, Object>> {

    @Override
    public void write(JsonWriter out, Map<String, Object> value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.jsonValue(ECKMapJsonUtil.jsonStringForMap(value));
        }
    }

    @Override
    public Map<String, Object> read(JsonReader in) throws IOException {
        // Consumes the whole value whatever its type, so the reader is always left after it; JSON
        // null gives a null map.
        JsonElement element = JsonParser.parseReader(in);
        if (element.isJsonNull()) {
            return null;
        }
        try {
            // An array or a primitive is not a JSON object, so JSONObject throws and the read
            // fails as a syntax error.
            return ECKMapJsonUtil.mapForJsonObject(new JSONObject(element.toString()));
        } catch (JSONException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
