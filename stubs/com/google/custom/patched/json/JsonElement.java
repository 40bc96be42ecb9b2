// Stand-in for the repackaged Gson's JsonElement: wraps com.google.gson's.
package com.google.custom.patched.json;

public class JsonElement {

    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) { this.element = element; }

    static JsonElement wrap(com.google.gson.JsonElement element) {
        return element == null ? null
                : element.isJsonObject() ? new JsonObject(element.getAsJsonObject()) : new JsonElement(element);
    }

    public boolean isJsonNull() { return element.isJsonNull(); }

    public boolean getAsBoolean() { return element.getAsBoolean(); }

    public String getAsString() { return element.getAsString(); }

    public String toString() { return element.toString(); }
}
