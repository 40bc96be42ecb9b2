// Stand-in for com.google.firebase.iid.InstanceIdResult of the old firebase-iid (not served): the
// token that Firebase gave this install.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
