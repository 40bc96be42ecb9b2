// Stand-in for the retired Fabric SDK's Fabric: logs the kits it "starts".
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "Initializing " + kit.getIdentifier() + " [Version: " + kit.getVersion() + "]");
        return new Fabric();
    }
}
