// Stand-in for Play services' GoogleApiClient: connects at once and tells its callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;

    private GoogleApiClient(Context context) { this.context = context; }

    public Context getContext() { return context; }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.add(listener);
        if (connected) listener.onConnected(null);
    }

    /**
     * Connects at once on the calling thread and calls each callback with a null hint, whereas
     * Play services connects asynchronously.
     */
    public void connect() {
        if (connected) return;
        connected = true;
        for (ConnectionCallbacks listener : new ArrayList<>(callbacks)) listener.onConnected(null);
    }

    public boolean isConnected() { return connected; }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) { this.context = context; }

        /**
         * Ignores the Api, which the real builder adds to the client.
         */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(context.getApplicationContext()); }
    }
}
