/*
 * Wraps the payment form parameters JSON. The category code and billing form can be replaced in
 * place, while the order form, cross services and info block are built fresh from the JSON on each
 * call.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.model.forms.BillingForm;

public class FormParams extends JsonModel implements Parcelable {

    public static final Creator<FormParams> CREATOR = creator(FormParams::new, FormParams[]::new);

    public FormParams(JSONObject json) {
        super(json);
    }

    public String getPfmCategoryCode() {
        return str("pfmCategoryCode");
    }

    public void setPfmCategoryCode(String code) {
        put("pfmCategoryCode", code);
    }

    public boolean isCanChangePfmCategory() {
        return json.optBoolean("canChangePfmCategory");
    }

    public boolean isCanSaveTemplate() {
        return json.optBoolean("canSaveTemplate");
    }

    public OrderForm getOrderForm() {
        JSONObject form = json.optJSONObject("orderForm");
        // Returns null when orderForm is absent or is not an object.
        return form == null ? null : new OrderForm(form);
    }

    public BillingForm getBillingForm() {
        JSONObject form = json.optJSONObject("billingForm");
        return form == null ? null : new BillingForm(form);
    }

    public void setBillingForm(BillingForm billingForm) {
        // Passing null stores JSON null, which getBillingForm then reads back as null.
        put("billingForm", billingForm == null ? null : billingForm.toJson());
    }

    public ArrayList<CrossService> getCrossServices() {
        // Returns null when the array is missing.
        return list("crossServices", CrossService::new);
    }

    public InfoBlock getInfoBlock() {
        JSONObject block = json.optJSONObject("infoBlock");
        return block == null ? null : new InfoBlock(block);
    }

    public static class InfoBlock extends JsonModel {

        public InfoBlock(JSONObject json) {
            super(json);
        }

        public String getTitle() {
            return str("title");
        }

        public String getText() {
            return str("text");
        }
    }
}
