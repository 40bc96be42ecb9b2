// Stand-in for com.google.custom.patched.json.JsonObject, a privately repackaged Gson (not served):
// a thin wrapper handing on to the served com.google.gson.JsonObject.
package com.google.custom.patched.json;

public final class JsonObject extends JsonElement {

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    private com.google.gson.JsonObject object() {
        return (com.google.gson.JsonObject) element;
    }

    public void add(String property, JsonElement value) {
        object().add(property, value == null ? null : value.element);
    }

    public void addProperty(String property, String value) {
        object().addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        object().addProperty(property, value);
    }

    public void addProperty(String property, Boolean value) {
        object().addProperty(property, value);
    }

    public void addProperty(String property, Character value) {
        object().addProperty(property, value);
    }

    /** Null when the member is absent; a JSON null member gives an element whose isJsonNull() is true. */
    public JsonElement get(String memberName) {
        return wrap(object().get(memberName));
    }
}
