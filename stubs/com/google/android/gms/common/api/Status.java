// Stand-in for Play services' Status: a code of 0 or below is success.
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() { return statusCode <= 0; }

    public int getStatusCode() { return statusCode; }

    public String getStatusMessage() { return statusMessage; }

    public Status getStatus() { return this; }
}
