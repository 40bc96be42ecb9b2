/*
 * Returns the fallback for null or empty strings; for example, ("", "x") gives "x".
 */
package ru.taltavia.faktura.multibank.util;

import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
