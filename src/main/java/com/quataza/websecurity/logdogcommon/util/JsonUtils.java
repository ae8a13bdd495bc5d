/*
 * Null-tolerant JSON getters. Each returns null when the key is absent or maps to JSON null, and
 * otherwise defers to the matching org.json getter.
 */
package com.quataza.websecurity.logdogcommon.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static Boolean getBooleanOrNull(JSONObject json, String key)
            throws JSONException {
        // A present value that org.json cannot coerce to the type, such as "yes" read as a
        // boolean, throws JSONException instead of returning null.
        return json.isNull(key) ? null : json.getBoolean(key);
    }

    /**
     * @param json the backing object
     * @param key the key
     * @return the value or null
     * @throws JSONException if there is a format exception
     */
    public static String getStringOrNull(JSONObject json, String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    public static Integer getIntOrNull(JSONObject json, String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getInt(key);
    }

    public static Long getLongOrNull(JSONObject json, String key)
            throws JSONException {
        // org.json coerces numeric strings and doubles, so {"n": "42"} yields 42L and {"n": 4.9}
        // yields 4L.
        return json.isNull(key) ? null : json.getLong(key);
    }

    public static JSONArray getJsonArrayOrNull(JSONObject json, String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getJSONArray(key);
    }

    public static JSONObject getJsonObjectOrNull(JSONObject json, String key)
            throws JSONException {
        // DataSyncManager uses this to pull each top-level section. An array or scalar at the key
        // throws JSONException.
        return json.isNull(key) ? null : json.getJSONObject(key);
    }
}
