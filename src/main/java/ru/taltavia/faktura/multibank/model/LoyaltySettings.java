/*
 * Reads loyalty settings from JSON. Missing keys read as 0 and false through optLong and
 * optBoolean.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class LoyaltySettings extends JsonModel {

    public LoyaltySettings(JSONObject json) {
        super(json);
    }

    public long getLoyaltyId() {
        return json.optLong("loyaltyId");
    }

    public boolean isAvailablePageInfo() {
        return json.optBoolean("availablePageInfo");
    }
}
