/*
 * An order that also reports whether it can be edited, with its own parcel creator.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class Template extends Order {

    public static final Creator<Template> CREATOR = creator(Template::new, Template[]::new);

    public Template(JSONObject json) {
        super(json);
    }

    public boolean isEditable() {
        return json.optBoolean("editable");
    }
}
