/*
 * Builds analytics screen names from the format templates in Analytics. One name comes from an
 * icon type, lowercased with the root locale. The other comes from a service title, and a null or
 * blank title falls back to the payments screen name.
 */
package ru.taltavia.faktura.multibank.util.analytics;

import java.util.Locale;

public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    public static String getNameByIconType(String iconType) {
        return String.format(Analytics.SCREEN_TEMPLATE, iconType.toLowerCase(Locale.ROOT));
    }

    public static String getNameByService(String serviceTitle) {
        if (serviceTitle == null || serviceTitle.trim().isEmpty()) {
            return Analytics.SCREEN_PAYMENTS;
        }
        // Example: the title "  Mobile  Phone " is trimmed and lowercased, and each run of
        // whitespace becomes one underscore, so the template gets "mobile_phone".
        return String.format(Analytics.SCREEN_SERVICE,
                serviceTitle.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_"));
    }
}
