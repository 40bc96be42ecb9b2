package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

/** A cross-service offer (insurance and the like) shown in a payment form. */
public class CrossService extends JsonModel {

    public CrossService(JSONObject json) {
        super(json);
    }

    public Integer getPriority() {
        return json.isNull("priority") ? null : json.optInt("priority");
    }

    public String getSrvCode() {
        return str("srvCode");
    }

    public String getName() {
        return str("name");
    }

    /** Never null. */
    public String getDescription() {
        return json.optString("description");
    }

    /** Never null. */
    public String getDetailsLink() {
        return json.optString("detailsLink");
    }

    public String getDetailsText() {
        return str("detailsText");
    }

    /** Never null. */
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

    /** The form's sum from which the offer is selected by itself. */
    public Double getSwitchMinSum() {
        return dbl("switchMinSum");
    }

    /** "Y" selects the offer when there is no sum to compare. */
    public String getWayPay() {
        return str("wayPay");
    }

    public CardInfo getCardInfo() {
        JSONObject card = json.optJSONObject("cardInfo");
        return card == null ? null : new CardInfo(card);
    }

    public String getIcon() {
        return str("icon");
    }

    /** The card the offer is paid from. */
    public static class CardInfo extends JsonModel {

        public CardInfo(JSONObject json) {
            super(json);
        }

        public CardType getCardType() {
            return CardType.from(str("cardType"));
        }

        /** Never null. */
        public String getNum() {
            return json.optString("num");
        }
    }
}
