// Stand-in for the old firebase-iid's InstanceIdResult.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
