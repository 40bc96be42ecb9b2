/*
 * Parses a server JSON reply and turns a nonzero result code into a CustomRequestException.
 * Request parse methods therefore either get the parsed object back or throw. For one-time-code
 * replies and changed-form replies, it also attaches extra data before throwing.
 */
package ru.taltavia.faktura.multibank.api.datadroid.handler;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.forms.BillingForm;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static JSONObject processErrors(String response, Request request, boolean checkResult)
            throws JSONException, CustomRequestException {
        // Text that is not valid JSON throws JSONException here, before any result check.
        JSONObject json = new JSONObject(response);
        int result = json.optInt("result");
        // With checking off, or with result 0, the parsed object is returned as is. A missing
        // result key also counts as 0, since optInt defaults to 0.
        if (!checkResult || result == 0) {
            return json;
        }
        String message = json.optString("message");
        Bundle details = new Bundle();
        // For result 1 nothing goes into details; the OTP data and the message are stored on the
        // request itself instead.
        if (result == 1) {
            // the operation waits for the one-time code
            JSONObject otp = json.optJSONObject("otp");
            if (otp != null) {
                request.getBundle().putParcelable("otp_key", new OtpMessage(otp));
            }
            request.setConfirmDialogMessage(message);
        } else if (result == 6 || result == 8) {
            // the form changed on the server
            JSONObject billingForm = json.optJSONObject("billingForm");
            if (billingForm != null) {
                details.putParcelable("saved_bundle_data", new BillingForm(billingForm));
            }
            JSONObject formParams = json.optJSONObject("formParams");
            if (formParams != null) {
                // Form params are keyed by the request's url, so a reader must look them up under
                // the url that was sent.
                details.putParcelable(request.getUrl(), new FormParams(formParams));
            }
        }
        // Every nonzero result ends here. Codes other than 1, 6 and 8 throw with an empty details
        // bundle.
        throw new CustomRequestException(result, message, details);
    }
}
