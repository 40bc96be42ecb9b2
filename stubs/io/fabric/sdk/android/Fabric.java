// Stand-in for io.fabric.sdk.android.Fabric of the retired Fabric SDK (not served by any registry):
// "starts" the kits by logging them to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "Initializing " + kit.getIdentifier() + " [Version: " + kit.getVersion() + "]");
        }
        return INSTANCE;
    }
}
