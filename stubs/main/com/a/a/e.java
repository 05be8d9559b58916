package com.a.a;

import com.google.gson.Gson;

/**
 * Stand-in for Gson under the minifier's name com.a.a.e: a(json, type) is fromJson, handed on
 * to com.google.gson.Gson.
 */
public class e {
    private final Gson gson = new Gson();

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
