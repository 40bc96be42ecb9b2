/*
 * Fetches the form parameters for an order type, context, template or operation. It returns them
 * as a FormParams under saved_bundle_data. fromService builds the service payment variant by
 * adding category and service ids to the same parameters.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.ContextType;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class FormParamsRequest extends Request {

    private static final String URL = "json/formParams";

    public FormParamsRequest(Order.Type orderType, long pfmOperationId, String templateId,
                             ContextType contextType) {
        // Uses the Request constructor without a method, so the method is whatever Request picks
        // for that constructor.
        super(URL);
        // A null enum is passed as a null value; otherwise the enum name is sent as declared, for
        // example SERVICE_PAYMENT.
        appendParameter("orderType", orderType == null ? null : orderType.name());
        appendParameter("contextType", contextType == null ? null : contextType.name());
        // Zero means no operation, so the pfmOperationId parameter is left out entirely; for
        // example, 0 sends nothing, and 15 sends "15".
        if (pfmOperationId != 0) {
            appendParameter("pfmOperationId", String.valueOf(pfmOperationId));
        }
        appendParameter("templateId", templateId);
    }

    private FormParamsRequest(Parcel in) {
        super(in);
    }

    /**
     * Returns the base Request type, although the object built is a FormParamsRequest.
     */
    public static Request fromService(long pfmOperationId, String templateId, String categoryCode,
                                      String serviceId) {
        FormParamsRequest request = new FormParamsRequest(Order.Type.SERVICE_PAYMENT, pfmOperationId,
                templateId, null);
        request.appendParameter("categoryCode", categoryCode);
        request.appendParameter("serviceId", serviceId);
        return request;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_bundle_data",
                new FormParams(ErrorHandler.processErrors(response, this, true).getJSONObject("formParams")));
        return bundle;
    }

    public static final Parcelable.Creator<FormParamsRequest> CREATOR = new Parcelable.Creator<FormParamsRequest>() {
        public FormParamsRequest createFromParcel(Parcel source) {
            return new FormParamsRequest(source);
        }

        public FormParamsRequest[] newArray(int size) {
            return new FormParamsRequest[size];
        }
    };
}
