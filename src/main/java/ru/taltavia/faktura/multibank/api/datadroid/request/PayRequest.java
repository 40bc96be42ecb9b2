/*
 * Builds the analytics event name for one payment verification step and logs it with the template
 * name. Commission requests are skipped entirely and return null.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public final class PayRequest {

    private PayRequest() {
    }

    public static String verifyEventCode(int stepVerify, boolean onlySaveTemplate, String templateName,
                                         String verificationCode, String commissionType) {
        if (commissionType != null) {
            return null; // a commission request is no payment
        }
        // The prefix depends on onlySaveTemplate: step 2 gives pay_step_2 without it and
        // save_template_step_2 with it.
        String event = (onlySaveTemplate ? "save_template_step_" : "pay_step_") + stepVerify;
        Analytics.logEventPushWithParameter(event, "template", templateName);
        return event;
    }
}
