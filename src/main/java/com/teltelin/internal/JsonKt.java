package com.teltelin.internal;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonKt {
    // Returns the value for the key, or null when the key is missing or the value is empty
    public static final String optNonEmptyString(JSONObject json, String key) throws JSONException {
        // A key whose value is JSON null also counts as present here, and getString may then throw
        // or return text rather than null.
        if (json.has(key)) {
            String string = json.getString(key);
            if (string.length() != 0) {
                return string;
            }
        }
        return null;
    }

    /**
     * Copies every key of otherJson into json and overwrites on a clash; a null otherJson leaves
     * json unchanged.
     */
    public static final void mergeJson(JSONObject json, JSONObject otherJson) throws JSONException {
        if (otherJson != null) {
            Iterator<String> keys = otherJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, otherJson.get(key));
            }
        }
    }
}
