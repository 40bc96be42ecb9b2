// Stand-in for FirebaseAnalytics: logs under the tag "FA", event keys sorted.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public final class FirebaseAnalytics {

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(); }

    public void setUserProperty(String name, String value) { Log.i("FA", "Setting user property: " + name + "=" + value); }

    /**
     * Only logs the event under tag FA with its keys sorted, whereas Firebase also sends it.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) sorted.put(key, params.get(key));
        Log.i("FA", "Logging event: " + name + ", " + sorted);
    }
}
