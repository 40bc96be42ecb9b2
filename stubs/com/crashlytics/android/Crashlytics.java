// Stand-in for the retired Fabric SDK's Crashlytics: logs via android.util.Log, tag "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    public static void log(String msg) { Log.d("Crashlytics", msg); }

    public static void logException(Throwable throwable) { Log.w("Crashlytics", "non-fatal", throwable); }

    public String getIdentifier() { return "com.crashlytics.sdk.android:crashlytics"; }

    public String getVersion() { return "stand-in"; }
}
