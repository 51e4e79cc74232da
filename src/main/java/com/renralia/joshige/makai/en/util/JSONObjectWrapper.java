/*
 * Adapts an org.json JSONObject to ParameterHolder, passing key checks and typed reads straight to
 * it. A missing key or a wrong type throws JSONException from the JSONObject.
 */
package com.renralia.joshige.makai.en.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ParameterHolder over a JSONObject.
 */
public class JSONObjectWrapper implements ParameterHolder {

    private JSONObject jsonObject;

    public JSONObjectWrapper(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public boolean containsParam(String key) {
        return jsonObject.has(key);
    }

    @Override
    public String getString(String key) throws JSONException {
        return jsonObject.getString(key);
    }

    @Override
    public int getInt(String key) throws JSONException {
        return jsonObject.getInt(key);
    }

    @Override
    public JSONObject getObject(String key) throws JSONException {
        // Web call parameters arrive as text, so an object may come as its JSON string.
        Object value = jsonObject.get(key);
        // An object stored as such is returned as is. Otherwise the value's text is parsed, so the
        // string {"a":1} becomes an object, and text that is not a JSON object throws
        // JSONException.
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return new JSONObject(value.toString());
    }
}
