package com.renralia.joshige.makai.en.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read access to the parameters of one web call.
 */
public interface ParameterHolder {

    boolean containsParam(String key);

    String getString(String key) throws JSONException;

    int getInt(String key) throws JSONException;

    JSONObject getObject(String key) throws JSONException;
}
