/*
 * Collects request fields for the user center and turns them into a JSON body.
 */
package com.misarel.hei.android.okhttp.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's parameters, in the order they are added.
 */
public class Parameter {
    /**
     * Insertion order is kept; re-adding a key replaces its value in place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public Parameter add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String toJson() {
        return new JSONObject(params).toString();
    }
}
