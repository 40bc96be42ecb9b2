// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (the device's
// Play services program is a host these machines lack): the result code the code checks.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
