/*
 * Formats a date as dd.MM.yyyy with a new formatter on each call, so threads share no
 * SimpleDateFormat state.
 */
package ru.taltavia.faktura.multibank.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(date);
    }
}
