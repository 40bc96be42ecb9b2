/*
 * Builds a JSON body for an organization transfer from a form layout's fields, plus name, template
 * and category. The pay flow then adds template and commission settings through IPayRequest. The
 * reply is parsed into a CompletedOperation. At parse time, the template flags and ids are read
 * back from the same JSON body, so they must be set before the request runs.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class FpsTransferOrgRequest extends JsonRequest implements IPayRequest {

    private static final String URL = "json/fpsTransferOrg";

    public FpsTransferOrgRequest(String toTSCName, FormLayout layout, String templateId, String pfmCategoryCode) {
        super(URL, NetworkConnection.Method.POST);
        // Only fields with a request key are sent, each mapped to the field's value. A later field
        // with the same key overwrites an earlier one in the JsonObject.
        for (FieldToServer field : layout.getFields()) {
            if (field.getReqKey() != null) {
                requestObject.addProperty(field.getReqKey(), field.getValue());
            }
        }
        // These fixed keys are added after the layout fields, so they overwrite any layout field
        // that uses the same key.
        requestObject.addProperty("toTSCName", toTSCName);
        requestObject.addProperty("templateId", templateId);
        requestObject.addProperty("pfmCategory", pfmCategoryCode);
    }

    @Override
    public void setParams(String templateName, boolean onlySaveTemplate, boolean onlyChangeTemplateParam,
                          boolean hideCommission) {
        requestObject.addProperty("templateName", templateName);
        // Booleans go into the body as JSON booleans. getParameterValue later returns them as
        // "true" or "false" through getAsString, and parse compares against those strings.
        requestObject.addProperty("onlySaveTemplate", onlySaveTemplate);
        requestObject.addProperty("onlyChangeTemplateParam", onlyChangeTemplateParam);
    }

    @Override
    public void setCommissionType(String commissionType) {
        requestObject.addProperty("commissionType", commissionType);
    }

    @Override
    public Bundle parse(String responseString) throws JSONException, CustomRequestException {
        JSONObject response = ErrorHandler.processErrors(responseString, this, true);
        Bundle bundle = new Bundle();
        // For example, after setParams("Rent", true, false, ...) the operation gets
        // onlySaveTemplate true, onlyChangeTemplateParam false, name Rent and the
        // construction-time templateId. Without setParams, both flags read as null and so become
        // false.
        bundle.putParcelable("op_inf", new CompletedOperation(response,
                "true".equals(getParameterValue("onlySaveTemplate")),
                "true".equals(getParameterValue("onlyChangeTemplateParam")),
                getParameterValue("templateName"),
                getParameterValue("templateId")));
        return bundle;
    }

    private FpsTransferOrgRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FpsTransferOrgRequest> CREATOR = new Parcelable.Creator<FpsTransferOrgRequest>() {
        @Override
        public FpsTransferOrgRequest createFromParcel(Parcel source) {
            return new FpsTransferOrgRequest(source);
        }

        @Override
        public FpsTransferOrgRequest[] newArray(int size) {
            return new FpsTransferOrgRequest[size];
        }
    };
}
