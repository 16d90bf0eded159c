/*
 * Stand-in for com.google.firebase.database.DataSnapshot, a local replacement: one key and its
 * value from the local JSON database.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A missing child, or a child of a leaf, is a snapshot whose value is null. */
    public DataSnapshot child(String name) {
        // A name with slashes is taken as one key here, whereas the real child() follows it as a
        // path.
        return new DataSnapshot(name, value instanceof JSONObject ? ((JSONObject) value).opt(name) : null);
    }

    /**
     * The value as the real service gives it: String, Boolean, Long, Double, Map or List, or null
     * when there is none.
     */
    public Object getValue() {
        return plain(value);
    }

    private static Object plain(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String name = keys.next();
                map.put(name, plain(((JSONObject) json).opt(name)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).opt(i)));
            return list;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        return json == JSONObject.NULL ? null : json;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
