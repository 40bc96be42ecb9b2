// Stand-in for Firebase's RemoteMessage: its data is the Bundle's strings but "from", "google.*", "gcm.*".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) { this.bundle = bundle; }

    public String getFrom() { return bundle.getString("from"); }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Firebase's own getData also drops "message_type" and "collapse_key"; this stub keeps
            // them.
            if (bundle.get(key) instanceof String value && !key.equals("from")
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) data.put(key, value);
        }
        return data;
    }
}
