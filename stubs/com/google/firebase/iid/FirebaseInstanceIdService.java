// Stand-in for Firebase Instance ID's token service (com.google.firebase.iid.FirebaseInstanceIdService).
// A small stand-in written for this project; it is not the vendor's code.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that is told when the registration token changes; subclasses override
 * {@link #onTokenRefresh()}.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
