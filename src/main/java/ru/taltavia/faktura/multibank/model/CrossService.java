/*
 * Reads an additional service offer from JSON, and setSelected is the only setter, changing the
 * selected flag in place. Getters treat absent keys differently: those using str return null,
 * those using optString return an empty string, and the Integer getters return null for a missing
 * or null key.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class CrossService extends JsonModel {

    public CrossService(JSONObject json) {
        super(json);
    }

    public Integer getPriority() {
        // Returns null only for a missing or null key; a non-numeric value gives 0.
        return json.isNull("priority") ? null : json.optInt("priority");
    }

    public String getSrvCode() {
        return str("srvCode");
    }

    public String getName() {
        return str("name");
    }

    public String getDescription() {
        // Uses optString, so a missing description gives an empty string, unlike the getters that
        // use str.
        return json.optString("description");
    }

    public String getDetailsLink() {
        return json.optString("detailsLink");
    }

    public String getDetailsText() {
        return str("detailsText");
    }

    public String getOfferLink() {
        return json.optString("offerLink");
    }

    public String getOfferFile() {
        return str("offerFile");
    }

    public boolean isSelected() {
        return json.optBoolean("selected");
    }

    public void setSelected(boolean selected) {
        // The flag is written into the wrapped JSON, so the change survives parcelling and shows
        // in toJson.
        put("selected", selected);
    }

    public Integer getPeriodToMonth() {
        return json.isNull("periodToMonth") ? null : json.optInt("periodToMonth");
    }

    public String getServiceAmount() {
        return str("serviceAmount");
    }

    public String getLicence() {
        return str("licence");
    }

    public Double getSwitchMinSum() {
        return dbl("switchMinSum");
    }

    public String getWayPay() {
        return str("wayPay");
    }

    public CardInfo getCardInfo() {
        JSONObject card = json.optJSONObject("cardInfo");
        // Returns null when cardInfo is absent or is not an object.
        return card == null ? null : new CardInfo(card);
    }

    public String getIcon() {
        return str("icon");
    }

    public static class CardInfo extends JsonModel {

        public CardInfo(JSONObject json) {
            super(json);
        }

        public CardType getCardType() {
            return CardType.from(str("cardType"));
        }

        public String getNum() {
            return json.optString("num");
        }
    }
}
