/*
 * Builds a display name for a date range from the dd.MM.yyyy strings of its two ends.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.taltavia.faktura.multibank.R;

public final class PeriodUtils {

    private PeriodUtils() {
    }

    public static String getNameForPeriod(Context context, boolean lowerCase, Calendar start, Calendar end) {
        String from = TimeUtils.formatDate(start.getTime());
        String to = TimeUtils.formatDate(end.getTime());
        // A single day gives just that date.
        if (from.equals(to)) {
            return from;
        }
        // substring(2) drops the two-digit day, so equal remainders mean the same month and year.
        // If the range also runs from day 1 to the month's last day, it names the whole month: the
        // standalone Russian month name with the year, capitalized unless lowerCase.
        if (from.substring(2).equals(to.substring(2)) && start.get(Calendar.DAY_OF_MONTH) == 1
                && end.get(Calendar.DAY_OF_MONTH) == end.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            Locale ru = new Locale("ru");
            String month = new SimpleDateFormat("LLLL yyyy", ru).format(start.getTime()).toLowerCase(ru);
            return lowerCase ? month : month.substring(0, 1).toUpperCase(ru) + month.substring(1);
        }
        // Any other range becomes "from – to", using the period_name template when a context is
        // available.
        return context == null ? from + " – " + to : context.getString(R.string.period_name, from, to);
    }
}
