// Stand-in for the retired Fabric SDK's Kit.
package io.fabric.sdk.android;

public abstract class Kit<Result> {

    public abstract String getIdentifier();

    public abstract String getVersion();
}
