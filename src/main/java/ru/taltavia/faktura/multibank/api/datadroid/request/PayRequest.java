package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Analytics of the payment steps.
 */
public final class PayRequest {

    private PayRequest() {
    }

    /**
     * Reports a payment (or template save) answered by the server: step 1 sent, step 2 confirmed with
     * a code. Commission requests are not payments and give null.
     */
    public static String verifyEventCode(int stepVerify, boolean onlySaveTemplate, String templateName,
                                         String verificationCode, String commissionType) {
        if (commissionType != null) {
            return null;
        }
        String event = (onlySaveTemplate ? "save_template_step_" : "pay_step_") + stepVerify;
        Bundle params = new Bundle();
        params.putString("template", templateName);
        params.putBoolean("with_code", verificationCode != null && !"0".equals(verificationCode));
        Analytics.logEvent(event, params);
        return event;
    }
}
