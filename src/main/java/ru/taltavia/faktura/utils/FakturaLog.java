/*
 * Thin static wrappers that forward debug, info and error messages with their tag to
 * android.util.Log. One error variant also logs a throwable's stack trace.
 */
package ru.taltavia.faktura.utils;

import android.util.Log;

public final class FakturaLog {

    private FakturaLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
