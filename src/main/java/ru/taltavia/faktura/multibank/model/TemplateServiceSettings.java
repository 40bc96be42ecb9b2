package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

/** Settings of the template a payment is saved as (kept with the template settings control). */
public class TemplateServiceSettings extends JsonModel {

    public TemplateServiceSettings(JSONObject json) {
        super(json);
    }
}
