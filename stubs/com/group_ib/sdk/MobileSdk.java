// Stand-in for Group-IB's private fraud-monitoring SDK: sends nothing.
package com.group_ib.sdk;

import android.content.Context;

public class MobileSdk {

    public static MobileSdk init(Context context) { return new MobileSdk(); }

    public MobileSdk setCustomerId(String customerId) { return this; }

    public MobileSdk setURL(String url) { return this; }

    public MobileSdk setTargetURL(String targetUrl) { return this; }

    public MobileSdk run() { return this; }

    public void setAttribute(String name, String value) {
    }

    public void setSessionId(String sessionId) {
    }
}
