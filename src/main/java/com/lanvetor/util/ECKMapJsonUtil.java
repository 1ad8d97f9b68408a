/*
 * Converts org.json objects to plain Java maps by passing each value recursively through toJava.
 * Maps go back to JSON text through JSONObject's map constructor.
 */
package com.lanvetor.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON <-> Map. Nested objects become HashMap, arrays ArrayList, JSON null null; numbers, strings
 * and booleans keep the type org.json gives them (a small integer stays Integer).
 */
public class ECKMapJsonUtil {

    public static Map<String, Object> mapForJsonObject(JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get never returns null for a key that is present. A JSON null arrives as
            // JSONObject.NULL, and toJava turns it into a Java null.
            map.put(key, toJava(jsonObject.get(key)));
        }
        return map;
    }

    public static String jsonStringForMap(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return mapForJsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // Arrays keep their element order, and each element is converted the same way, so an
            // array of objects becomes a list of maps.
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
