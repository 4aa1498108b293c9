package com.lorritra.library.utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json access that never throws. Null objects, missing keys, JSON null and bad text give null,
 * "" or 0 as described per method.
 */
public class JSONHelper {
    /** The parsed object, or null for null, empty or invalid text. */
    public static JSONObject getJSONObject(String json) {
        if (StringHelper.isNullOrEmpty(json)) return null;
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The object at index, or null when missing or not an object. */
    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    /** The value as text; objects and arrays give their JSON text. Missing or JSON null gives "". */
    public static String getString(JSONObject obj, String key) {
        Object value = getObject(obj, key);
        return value == null ? "" : value.toString();
    }

    /** The value as an int; numeric text is parsed. Missing, null or non-numeric gives 0. */
    public static int getInt(JSONObject obj, String key) {
        return NumberHelper.toInt(getObject(obj, key), 0);
    }

    /** The array under key, also when it is sent as JSON text, or null. */
    public static JSONArray getJSONArray(JSONObject obj, String key) {
        Object value = getObject(obj, key);
        if (value instanceof JSONArray) return (JSONArray) value;
        if (value instanceof String) return getJSONArray((String) value);
        return null;
    }

    /** The parsed array, or null for null, empty or invalid text. */
    public static JSONArray getJSONArray(String json) {
        if (StringHelper.isNullOrEmpty(json)) return null;
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The raw value (String, Number, Boolean, JSONObject or JSONArray), or null when missing or JSON null. */
    public static Object getObject(JSONObject obj, String key) {
        if (obj == null || key == null) return null;
        Object value = obj.opt(key);
        return value == JSONObject.NULL ? null : value;
    }
}
