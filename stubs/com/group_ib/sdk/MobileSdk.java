// Stand-in for com.group_ib.sdk.MobileSdk, Group-IB's private fraud-monitoring SDK (no registry has it):
// keeps the attributes and session id it is given; sends nothing.
package com.group_ib.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileSdk {

    private static MobileSdk instance;

    private final Map<String, String> attributes = new HashMap<>();
    private String sessionId;

    private MobileSdk() {
    }

    public static synchronized MobileSdk init(Context context) {
        if (instance == null) {
            instance = new MobileSdk();
        }
        return instance;
    }

    public MobileSdk setCustomerId(String customerId) {
        return this;
    }

    public MobileSdk setURL(String url) {
        return this;
    }

    public MobileSdk setTargetURL(String targetUrl) {
        return this;
    }

    public MobileSdk run() {
        return this;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
