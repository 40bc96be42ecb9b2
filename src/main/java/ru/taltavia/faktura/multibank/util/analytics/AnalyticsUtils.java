package ru.taltavia.faktura.multibank.util.analytics;

import java.util.Locale;

/**
 * Analytics screen names of payment forms.
 */
public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    /** "screen_" + the template's icon type. */
    public static String getNameByIconType(String iconType) {
        return String.format(Analytics.SCREEN_TEMPLATE, iconType.toLowerCase(Locale.ROOT));
    }

    /** "screen_service_" + the service title in lower case with "_" for spaces; payments without one. */
    public static String getNameByService(String serviceTitle) {
        if (serviceTitle == null || serviceTitle.trim().isEmpty()) {
            return Analytics.SCREEN_PAYMENTS;
        }
        return String.format(Analytics.SCREEN_SERVICE,
                serviceTitle.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_"));
    }
}
