/*
 * Builds the POST body for a transfer to another account and interprets its response, following
 * the same flow as ServiceRequest except that form fields become top-level properties. setParams
 * and setCommissionType add properties that parse and verifyCode later read from requestObject.
 * When a commission type is set, parse returns CommissionInfo text; otherwise it returns a
 * CompletedOperation under "op_inf".
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.CommissionInfo;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class TransferToOtherAccountRequest extends JsonRequest implements IPayRequest {

    private static final String OTHER_TRANSFER_URL = "json/transferToOtherAccount";

    public TransferToOtherAccountRequest(String section, FormLayout layout, String templateId, String pfmCategory, ArrayList<String> crossServices) {
        super(OTHER_TRANSFER_URL, NetworkConnection.Method.POST);
        requestObject = new JsonObject();

        // Each form field becomes its own property named by getReqKey. A duplicate key keeps the
        // last value, and a field whose key equals "section", "templateId", "pfmCategory" or
        // "crossServices" is replaced by the properties added below.
        for (FieldToServer field : layout.getFields()) {
            requestObject.addProperty(field.getReqKey(), field.getValue());
        }

        requestObject.addProperty("section", section);
        requestObject.addProperty("templateId", templateId);
        requestObject.addProperty("pfmCategory", pfmCategory);
        requestObject.add("crossServices", gson.toJsonTree(crossServices, ArrayList.class));
    }

    @Override
    public void setParams(String templateName, boolean onlySaveTemplate, boolean onlyChangeTemplateParam, boolean hideCommission) {
        requestObject.addProperty("templateName", templateName);
        requestObject.addProperty("onlySaveTemplate", onlySaveTemplate);
        requestObject.addProperty("onlyChangeTemplateParam", onlyChangeTemplateParam);
        requestObject.addProperty("hideCommission", hideCommission);
    }

    @Override
    public void setCommissionType(String commissionType) {
        requestObject.addProperty("commissionType", commissionType);
    }

    /**
     * Verification is skipped when the request only changes template parameters, and the URL check
     * compares against the address given to the constructor.
     */
    @Override
    public void verifyCode(int stepVerify) {

        JsonElement onlyChangeTemplateParam = requestObject.get("onlyChangeTemplateParam");
        boolean isOnlyChangeTemplateParamRequest = onlyChangeTemplateParam != null
                && onlyChangeTemplateParam.getAsBoolean();

        if (!isOnlyChangeTemplateParamRequest
                && getUrl().contains(OTHER_TRANSFER_URL)) {
            // A missing onlySaveTemplate flag counts as false when passed to
            // PayRequest.verifyEventCode.
            JsonElement onlySaveTemplate = requestObject.get("onlySaveTemplate");
            PayRequest.verifyEventCode(stepVerify, onlySaveTemplate != null
                            && onlySaveTemplate.getAsBoolean(),
                    getParameterValue("templateName"),
                    getParameterValue("verificationCode"),
                    getParameterValue("commissionType"));
        }
    }

    @Override
    public Bundle parse(String responseString) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // processErrors handles server errors before any result is built from the response.
        JSONObject response = ErrorHandler.processErrors(responseString, this, true);
        if (getUrl().contains(OTHER_TRANSFER_URL)) {
            // Example: after setCommissionType("x"), the Bundle holds only the CommissionInfo
            // string. Without it, the response becomes a CompletedOperation built with the
            // template name and id read back via getParameterValue.
            if (getParameterValue("commissionType") != null) {
                bundle.putString("saved_bundle_data", new CommissionInfo(response).toString());
            } else {
                JsonElement onlySaveTemplate = requestObject.get("onlySaveTemplate");
                JsonElement onlyChangeTemplateParam = requestObject.get("onlyChangeTemplateParam");
                CompletedOperation operation = new CompletedOperation(response,
                        onlySaveTemplate != null && onlySaveTemplate.getAsBoolean(),
                        onlyChangeTemplateParam != null && onlyChangeTemplateParam.getAsBoolean(),
                        getParameterValue("templateName"),
                        getParameterValue("templateId"));
                bundle.putParcelable("op_inf", operation);
            }
        }
        return bundle;
    }

    /**
     * Used by CREATOR, and it leaves restoring entirely to JsonRequest.
     */
    private TransferToOtherAccountRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TransferToOtherAccountRequest> CREATOR = new Parcelable.Creator<TransferToOtherAccountRequest>() {
        @Override
        public TransferToOtherAccountRequest createFromParcel(Parcel source) {
            return new TransferToOtherAccountRequest(source);
        }

        @Override
        public TransferToOtherAccountRequest[] newArray(int size) {
            return new TransferToOtherAccountRequest[size];
        }
    };
}
