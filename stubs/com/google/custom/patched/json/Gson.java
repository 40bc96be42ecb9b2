// Stand-in for a private repackaged Gson: hands on to com.google.gson.Gson.
package com.google.custom.patched.json;

import java.lang.reflect.Type;

public final class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public JsonElement toJsonTree(Object src, Type typeOfSrc) {
        return JsonElement.wrap(gson.toJsonTree(src, typeOfSrc));
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return JsonElement.class.isAssignableFrom(classOfT)
                ? classOfT.cast(JsonElement.wrap(com.google.gson.JsonParser.parseString(json))) : gson.fromJson(json, classOfT);
    }
}
