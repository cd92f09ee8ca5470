// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId).
// A small stand-in written for this project; it is not the vendor's code.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Issues the push registration token of this install: one instance per process, and one random
 * token created on the first {@link #getToken()} call and kept from then on.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
        }
        return mToken;
    }
}
