/*
 * Static helpers that format numbers for display, compare doubles within a fixed tolerance, parse
 * strings with a fallback value and produce secure random values. Every DecimalFormat here uses US
 * symbols, ',' for grouping and '.' for decimals, and the sum and course methods then rewrite
 * these into space grouping and comma decimals. The formatters return an empty string for null,
 * except formatCourseValue, which returns null.
 */
package ru.taltavia.faktura.multibank.util;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Содержит вспомогательные методы для работы с числами
 */
public final class NumberUtils {

    private static final SecureRandom RND_GENERATOR = new SecureRandom();
    /**
     * Tolerance used by isZero, isNegative, equals and the whole-number test in the sum
     * formatters; differences of up to 1e-7 count as equal.
     */
    private static final double THRESHOLD = 0.0000001;
    /**
     * Patterns built from '#' digits drop trailing zeros; numberFormat shows up to 16 decimals, so
     * 2.50 prints "2.5".
     */
    private static DecimalFormat numberFormat = new DecimalFormat("0.################", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat decimalFormatWithoutNull = new DecimalFormat("#,##0", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat percentFormat = new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat discountFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat proportionFormat = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat quantityFormat = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat courseFormat = new DecimalFormat("0.00##", new DecimalFormatSymbols(Locale.US));

    /**
     * Ограничивает значение num точностью scale и округляет его по правилам математики
     */
    public static Double round(BigDecimal num, int scale) {
        // With HALF_UP, 2.345 at scale 2 becomes 2.35 and -2.345 becomes -2.35, because ties round
        // away from zero. The result goes back through double, so it can carry binary error.
        return num.setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Отформатировать число со всеми знашками после запятой
     */
    public static String formatNumber(final Double number) {
        return number == null ? "" : numberFormat.format(number);
    }

    /**
     * Отформатировать сумму "1234567.45" -> "1 234 567,45"
     */
    public static String formatSum(final String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // Passing the null literal selects the Double overload, so unparseable text gives null,
        // and the call below then returns "".
        Double d = parseDouble(number, null);
        return formatSum(d);
    }

    public static String formatSum(final Double number) {
        if (number == null) {
            return "";
        }
        // abs is needed because % keeps the sign of a negative amount. Whole values such as
        // 1234567.0 print as "1 234 567" with no decimals.
        if (Math.abs(number % 1) < THRESHOLD) {
            return decimalFormatWithoutNull.format(number).replace(',', ' ');
        }
        // Order matters: commas become spaces before dots become commas, so 1234567.45 goes
        // "1,234,567.45" -> "1 234 567.45" -> "1 234 567,45". Swapping the two steps would give "1
        // 234 567 45".
        return decimalFormat.format(number)
                .replace(',', ' ')
                .replace('.', ',');
    }

    public static String formatAnySum(final Double number, int precision) {
        if (number == null) {
            return "";
        }
        if (Math.abs(number % 1) < THRESHOLD) {
            return decimalFormatWithoutNull.format(number).replace(',', ' ');
        }
        // String.format uses the device's default locale and no grouping, so 1.23456 with
        // precision 3 gives "1.235" or "1,235" depending on that locale.
        return String.format("%." + precision + "f", number);
    }

    public static boolean equals(double a, double b) {
        // 0.1 + 0.2 and 0.3 differ by about 5.5e-17, well inside the tolerance, so they compare as
        // equal.
        return isZero(a - b);
    }

    public static boolean equalsD(Double a, Double b) {
        // Two nulls are equal; a null and a number never are.
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return isZero(a - b);
        }
    }

    public static String formatSum(final BigDecimal number) {
        if (number == null) {
            return "";
        }
        // BigDecimal's remainder keeps the sign of the dividend, hence abs; everything else
        // matches formatSum(Double).
        if (number.remainder(BigDecimal.ONE).abs().compareTo(new BigDecimal(THRESHOLD)) < 0) {
            return decimalFormatWithoutNull.format(number).replace(',', ' ');
        }
        return decimalFormat.format(number)
                .replace(',', ' ')
                .replace('.', ',');
    }

    /**
     * Отформатировать проценты 1.2345676543 -> 1.2346%
     */
    public static String formatPercent(final Double number) {
        if (number == null) {
            return "";
        }
        return percentFormat.format(number) + "%";
    }

    /**
     * Отформатировать сумму "12345678" -> "12 345 678"
     */
    public static String formatInteger(final Integer number) {
        if (number == null) {
            return "";
        }
        return decimalFormatWithoutNull.format(number).replace(',', ' ');
    }

    public static String formatInteger(int i) {
        return decimalFormatWithoutNull.format(i).replace(',', ' ');
    }

    public static String formatDiscount(final Double number) {
        if (number == null) {
            return "";
        }
        // Shows up to two decimals with trailing zeros dropped, so 7.50 gives "7.5%".
        return discountFormat.format(number) + "%";
    }

    public static String formatCourseValue(Double number) {
        if (number == null) {
            // Unlike the other formatters, null input returns null, so callers must handle it.
            return null;
        }
        // Always shows two to four decimals and no grouping: 75.5 gives "75,50" and 1.23456 gives
        // "1,2346".
        return courseFormat.format(number).replace('.', ',');
    }

    public static String formatProportion(final Double number) {
        if (number == null) {
            return "";
        }
        // Always shows exactly four decimals with a dot, so 0.5 gives "0.5000".
        return proportionFormat.format(number);
    }

    public static String formatFullAmount(final Double number) {
        if (number == null) {
            return "";
        }
        // Shows up to ten decimals, then appends a percent sign.
        return quantityFormat.format(number) + "%";
    }

    public static String getRndSecureNumber() {
        // 16 random bytes become a 32-character uppercase hex string.
        byte[] buff = new byte[16];
        RND_GENERATOR.nextBytes(buff);
        return toHex(buff);
    }

    public static int getRndInt() {
        return RND_GENERATOR.nextInt();
    }

    private static String toHex(byte[] buff) {
        StringBuilder buffer = new StringBuilder(buff.length * 2);

        for(byte b : buff) {
            // Masking with 255 maps signed bytes to 0..255, so -1 becomes "ff". Single-digit
            // results such as "a" for 10 get a leading zero, so each byte takes exactly two
            // characters.
            String str = Integer.toHexString(b & 255);
            if(str.length() == 2) {
                buffer.append(str);
            } else {
                buffer.append('0').append(str);
            }
        }
        return buffer.toString().toUpperCase();
    }

    public static Double nvlAdd(Double a, Double b) {
        // A null operand counts as absent rather than as zero; if both are null, the result is
        // null.
        if (b == null) {
            return a;
        }
        if (a == null) {
            return b;
        }
        return a + b;
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
            return defaultValue;
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
            return defaultValue;
        }
    }

    public static Double parseDouble(String value, Double defaultValue) {
        // Null returns the default without logging; only malformed text is logged.
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
            return defaultValue;
        }
    }

    public static boolean isNegative(double value) {
        // Values from -1e-7 up to 0, such as -1e-8, count as not negative, which matches isZero.
        return value <= -THRESHOLD;
    }

    public static boolean isZero(double value) {
        // Both bounds are inclusive, so exactly plus or minus 1e-7 counts as zero.
        return value >= -THRESHOLD && value <= THRESHOLD;
    }
}
