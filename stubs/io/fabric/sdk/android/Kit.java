// Stand-in for io.fabric.sdk.android.Kit of the retired Fabric SDK (not served by any registry):
// the base type of the kits that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit<Result> {

    public abstract String getIdentifier();

    public abstract String getVersion();
}
