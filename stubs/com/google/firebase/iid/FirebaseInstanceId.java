// Stand-in for the old firebase-iid's FirebaseInstanceId: one token, kept in the app's preferences.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private final SharedPreferences prefs =
            FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_instance_id", 0);

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() { return new FirebaseInstanceId(); }

    /**
     * Gives a finished Task holding a random token stored in preferences, whereas the real one
     * obtains its token from Firebase.
     */
    public Task<InstanceIdResult> getInstanceId() {
        synchronized (FirebaseInstanceId.class) {
            if (!prefs.contains("token")) prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
            String token = prefs.getString("token", null);
            return Tasks.forResult(() -> token);
        }
    }
}
