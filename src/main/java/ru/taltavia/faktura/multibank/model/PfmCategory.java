/*
 * Wraps a category's code and name read from JSON.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class PfmCategory extends JsonModel {

    public PfmCategory(JSONObject json) {
        super(json);
    }

    public String getCode() {
        return str("code");
    }

    public String getName() {
        return str("name");
    }
}
