// Stand-in for Play services' GoogleApiAvailability: Play services is always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    public static GoogleApiAvailability getInstance() { return new GoogleApiAvailability(); }

    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    // Missing (1), update required (2), disabled (3) and invalid (9) are the ones a user can fix.
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return errorCode == ConnectionResult.SUCCESS ? null : new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode).setPositiveButton(android.R.string.ok, null).create();
    }
}
