/*
 * Keeps one lazily built, lenient Jackson ObjectMapper shared by all callers, plus read and write
 * helpers that turn any failure into a null result.
 */
package com.welvolor.fishing.common.utils.helper.android.app;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperHelper {
    private static volatile ObjectMapper instance;
    private static final Object SYNC_LOCK = new Object();

    public static ObjectMapper getObjectMapperInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized fast path see a fully
        // built mapper, and the second check stops two threads that both saw null from building
        // two mappers.
        if (instance == null) {
            synchronized (SYNC_LOCK) {
                if (instance == null) {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown properties, invalid subtypes, nulls for primitives and numbers for
                    // enums then no longer make reading throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    mapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
                    mapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
                    mapper.configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, false);
                    // Published only once configured.
                    instance = mapper;
                }
            }
        }
        return instance;
    }

    /**
     * Returns null both for null input and for any parse or mapping error, so callers cannot tell
     * these cases apart.
     */
    public static <T> T readValue_IgnoreException(String JSONString, Class<T> classObject) {
        T result = null;
        if (JSONString != null) {
            try {
                result = getObjectMapperInstance().readValue(JSONString, classObject);
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * A null object gives null rather than the JSON text null.
     */
    public static String writeValueAsString_IgnoreException(Object object) {
        String result = null;
        if (object != null) {
            try {
                result = getObjectMapperInstance().writeValueAsString(object);
            } catch (Exception e) {
            }
        }
        return result;
    }

}
