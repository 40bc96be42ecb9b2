// Stand-in for com.google.custom.patched.json.Gson, a privately repackaged Gson (not served): a thin
// wrapper handing on to the served com.google.gson.Gson.
package com.google.custom.patched.json;

import java.lang.reflect.Type;

public final class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public JsonElement toJsonTree(Object src, Type typeOfSrc) {
        return JsonElement.wrap(gson.toJsonTree(src, typeOfSrc));
    }

    /** For JsonObject or JsonElement the text is parsed into a patched tree. */
    public <T> T fromJson(String json, Class<T> classOfT) {
        if (JsonElement.class.isAssignableFrom(classOfT)) {
            return classOfT.cast(JsonElement.wrap(com.google.gson.JsonParser.parseString(json)));
        }
        return gson.fromJson(json, classOfT);
    }
}
