/* Stand-in for the New Relic agent's GsonInstrumentation: each call passes through to the plain
 * Gson call it wraps. */
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

public final class GsonInstrumentation {

    private GsonInstrumentation() {
    }

    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(Gson gson, String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(Gson gson, JsonReader reader, Type typeOfT) {
        return gson.fromJson(reader, typeOfT);
    }
}
