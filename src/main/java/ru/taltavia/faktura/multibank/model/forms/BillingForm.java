/*
 * Parcelable billing form that holds the service, its input fields, the submit button text and an
 * agreement with its value. The setters write back into the same JSON that the getters read.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.os.Parcelable;

import org.json.JSONObject;

import java.util.List;

import ru.taltavia.faktura.multibank.model.JsonModel;

public class BillingForm extends JsonModel implements Parcelable {

    public static final Creator<BillingForm> CREATOR = creator(BillingForm::new, BillingForm[]::new);

    public BillingForm(JSONObject json) {
        super(json);
    }

    public String getServiceId() {
        return str("serviceId");
    }

    public void setServiceId(String serviceId) {
        // put writes into the wrapped JSON, so getServiceId returns the new value afterwards.
        put("serviceId", serviceId);
    }

    public String getServiceName() {
        return str("serviceName");
    }

    public boolean isPhone() {
        return json.optBoolean("phone");
    }

    public List<Field> getFields() {
        // Each element of the fields array becomes a Field. The result is built anew on each call.
        return list("fields", Field::new);
    }

    public String getSubmitButton() {
        return str("submitButton");
    }

    public String getAgreement() {
        return str("agreement");
    }

    public String getAgreementValue() {
        return str("agreementValue");
    }

    public void setAgreementValue(String value) {
        put("agreementValue", value);
    }
}
