// Stand-in for the repackaged Gson's JsonObject: wraps com.google.gson's.
package com.google.custom.patched.json;

public final class JsonObject extends JsonElement {

    private final com.google.gson.JsonObject object;

    public JsonObject() { this(new com.google.gson.JsonObject()); }

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
        this.object = object;
    }

    public void add(String property, JsonElement value) { object.add(property, value == null ? null : value.element); }

    public void addProperty(String property, String value) { object.addProperty(property, value); }

    public void addProperty(String property, Boolean value) { object.addProperty(property, value); }

    public JsonElement get(String memberName) { return wrap(object.get(memberName)); }
}
