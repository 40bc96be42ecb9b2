// Stand-in for com.google.android.gms.common.api.PendingResult of Google Play services: here the
// result is always ready, so await() returns it at once.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract R await();
}
