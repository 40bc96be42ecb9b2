/*
 * Checked exception for an error reported by a request, holding an int error code, a message and a
 * Bundle of details. A null details argument is replaced by an empty Bundle, so getDetails never
 * returns null.
 */
package ru.taltavia.faktura.network.exception;

import android.os.Bundle;

public class CustomRequestException extends Exception {

    private final int errorCode;
    private final Bundle details;

    public CustomRequestException(int errorCode, String message, Bundle details) {
        super(message);
        this.errorCode = errorCode;
        this.details = details == null ? new Bundle() : details;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Bundle getDetails() {
        return details;
    }
}
