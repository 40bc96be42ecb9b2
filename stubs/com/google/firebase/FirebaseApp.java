// Stand-in for FirebaseApp: there is always the default app.
package com.google.firebase;

import android.content.Context;

import java.util.List;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) { this.applicationContext = applicationContext; }

    /**
     * Creates and stores a new default app on each call, whereas the real getApps only lists apps
     * that already exist.
     */
    public static synchronized List<FirebaseApp> getApps(Context context) {
        return List.of(defaultApp = new FirebaseApp(context.getApplicationContext()));
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return defaultApp;
    }

    public Context getApplicationContext() { return applicationContext; }
}
