package com.quasator.storyhighlightmaker.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The object as JSON, or null when it cannot be written.
     */
    public static String toJSon(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Log.e("JacksonUtils", "toJSon: " + e);
            return null;
        }
    }
}
