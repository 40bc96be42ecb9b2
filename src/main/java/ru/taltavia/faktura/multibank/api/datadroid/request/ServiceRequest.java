/*
 * Builds the POST JSON body for a service payment (json/elfPayService) or a field-change event
 * (json/elfOnChangeEvent) and interprets the pay response. The two static factories choose the URL
 * and fill the same base properties in requestObject. setParams and setCommissionType add further
 * properties, which parse and verifyCode later read back, so they must be called before those two
 * run for their flags to count. parse returns either commission info or a completed operation,
 * depending on whether a commission type was set, and a change-event response yields an empty
 * Bundle once error processing passes.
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
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class ServiceRequest extends JsonRequest implements IPayRequest {

    private static final String PAY_URL = "json/elfPayService";

    private static final String CHANGE_EVENT_URL = "json/elfOnChangeEvent";

    /**
     * Create a new request to pay for a service.
     *
     * @param serviceId        The service id
     * @param orderFormType    The order form type
     * @param lastParam        The name of latest field what user edit
     * @param fieldsLayout     The layout with service fields
     * @param templateId       The identifier of a payment template
     * @param pfmCategory      The PFM category of the payment
     * @return The generated request
     */
    public static ServiceRequest pay(String serviceId, String orderFormType, String lastParam,
                                     FormLayout fieldsLayout, String templateId,
                                     String pfmCategory) {
        return new ServiceRequest(PAY_URL, serviceId, orderFormType, lastParam, fieldsLayout,
                templateId, pfmCategory);
    }

    /**
     * Create a new request to change the params of fields.
     *
     * @param serviceId        The service id
     * @param orderFormType    The order form type
     * @param lastParam        The name of latest field what user edit
     * @param fieldsLayout     The layout with service fields
     * @param templateId       The identifier of a payment template
     * @return The generated request
     */
    public static ServiceRequest onChangeEvent(String serviceId, String orderFormType, String lastParam,
                                               FormLayout fieldsLayout, String templateId) {
        // The change-event request carries no PFM category, so pfmCategory is passed as null.
        return new ServiceRequest(CHANGE_EVENT_URL, serviceId, orderFormType, lastParam,
                fieldsLayout, templateId, null);
    }

    /**
     * Every key goes into a fresh JsonObject, and fieldsLayout must be non-null because its fields
     * are serialized into the "fields" array.
     */
    private ServiceRequest(String url, String serviceId, String orderFormType, String lastParam,
                           FormLayout fieldsLayout, String templateId, String pfmCategory) {
        super(url, NetworkConnection.Method.POST);
        requestObject = new JsonObject();
        requestObject.addProperty("templateId", templateId);
        requestObject.addProperty("pfmCategory", pfmCategory);
        requestObject.addProperty("serviceId", serviceId);
        requestObject.addProperty("lastParamName", lastParam);
        requestObject.addProperty("orderFormType", orderFormType);
        requestObject.add("fields", gson.toJsonTree(fieldsLayout.getFields(), ArrayList.class));
    }

    /**
     * Repeated calls overwrite the same four properties, since JsonObject keeps one value per key.
     */
    @Override
    public void setParams(String templateName, boolean onlySaveTemplate,
                          boolean onlyChangeTemplateParam, boolean hideCommission) {
        requestObject.addProperty("templateName", templateName);
        requestObject.addProperty("onlySaveTemplate", onlySaveTemplate);
        requestObject.addProperty("onlyChangeTemplateParam", onlyChangeTemplateParam);
        requestObject.addProperty("hideCommission", hideCommission);
    }

    @Override
    public void setCommissionType(String commissionType) {
        requestObject.addProperty("commissionType", commissionType);
    }

    @Override
    public Bundle parse(String responseString) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // processErrors runs before any URL check, so error handling applies to both pay and
        // change-event responses.
        JSONObject response = ErrorHandler.processErrors(responseString, this, true);
        // Only pay responses are turned into results; a change-event response leaves the Bundle
        // empty.
        if (getUrl().contains(PAY_URL)) {
            // When a commission type is present, the response is stored as CommissionInfo text
            // under "saved_bundle_data" and no CompletedOperation is built.
            if (getParameterValue("commissionType") != null) {
                bundle.putString("saved_bundle_data", new CommissionInfo(response).toString());
            } else {
                // These flags are absent when setParams was never called, and the null checks then
                // treat them as false.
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
     * Forwards verification to PayRequest.verifyEventCode only for pay requests that are not pure
     * template-parameter changes; for example, after setParams(name, false, true, false) nothing
     * is verified.
     */
    @Override
    public void verifyCode(int stepVerify) {
        JsonElement onlyChangeTemplateParam = requestObject.get("onlyChangeTemplateParam");
        boolean isOnlyChangeTemplateParamRequest = onlyChangeTemplateParam != null
                && onlyChangeTemplateParam.getAsBoolean();
        if (!isOnlyChangeTemplateParamRequest
                && getUrl().contains(PAY_URL)) {
            JsonElement onlySaveTemplate = requestObject.get("onlySaveTemplate");
            PayRequest.verifyEventCode(stepVerify, onlySaveTemplate != null
                            && onlySaveTemplate.getAsBoolean(),
                    getParameterValue("templateName"),
                    getParameterValue("verificationCode"),
                    getParameterValue("commissionType"));
        }
    }


    /**
     * Rebuilds the request from a Parcel through the protected constructor, which leaves restoring
     * entirely to JsonRequest.
     */
    public static final Parcelable.Creator<ServiceRequest> CREATOR = new Parcelable.Creator<ServiceRequest>() {
        public ServiceRequest createFromParcel(Parcel source) {
            return new ServiceRequest(source);
        }

        public ServiceRequest[] newArray(int size) {
            return new ServiceRequest[size];
        }
    };

    protected ServiceRequest(Parcel parcel) {
        super(parcel);
    }
}
