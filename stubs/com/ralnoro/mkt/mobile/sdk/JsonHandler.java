// Replacement for the marketing SDK (not served): reads the SDK's JSON payloads with Gson.
package com.ralnoro.mkt.mobile.sdk;

import com.google.gson.Gson;

public class JsonHandler {
    private final Gson gson = new Gson();

    public Object fromJson(String json, Class<?> type) {
        return gson.fromJson(json, type);
    }
}
