// Stand-in for com.google.custom.patched.json.JsonElement, a privately repackaged Gson (not served):
// a thin wrapper handing on to the served com.google.gson.JsonElement.
package com.google.custom.patched.json;

public class JsonElement {

    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element == null) {
            return null;
        }
        return element.isJsonObject() ? new JsonObject(element.getAsJsonObject()) : new JsonElement(element);
    }

    public boolean isJsonNull() {
        return element.isJsonNull();
    }

    public boolean getAsBoolean() {
        return element.getAsBoolean();
    }

    public String getAsString() {
        return element.getAsString();
    }

    /** The element as JSON text. */
    @Override
    public String toString() {
        return element.toString();
    }
}
