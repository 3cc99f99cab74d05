package com.zeus.googleiap.base.net.response;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Maps a JSON object onto the fields of a model class.
 */
public class ResponseEntityToModule {

    private static final Gson GSON = new Gson();

    public static Object parseJsonObjectToModule(JSONObject jsonObject, Class<?> clazz) {
        // Gson skips JSON keys that match no field and leaves fields with no matching key unset.
        return GSON.fromJson(jsonObject.toString(), clazz);
    }
}
