/*
 * Holds template service settings JSON and adds no accessors of its own.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class TemplateServiceSettings extends JsonModel {

    public TemplateServiceSettings(JSONObject json) {
        super(json);
    }
}
