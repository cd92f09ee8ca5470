// Stand-in for the Adobe Campaign (Neolane) push-marketing SDK (com.neolane.android.v1.Neolane).
// A small stand-in written for this project; it is not the vendor's code.
package com.neolane.android.v1;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Push-marketing tracker: device registration, receipt and opening of a message. Each call is
 * logged and kept as a readable record, in order, for the life of the process.
 */
public class Neolane {

    private static final String TAG = "Neolane";

    private static Neolane sInstance;

    private final List<String> mCalls = new ArrayList<String>();

    private Neolane() {
    }

    public static synchronized Neolane getInstance() {
        if (sInstance == null) {
            sInstance = new Neolane();
        }
        return sInstance;
    }

    public void registerDevice(String token, String userKey, Context context) {
        record("registerDevice token=" + token + " userKey=" + userKey);
    }

    public void notifyReceive(String messageId, String deliveryId) {
        record("notifyReceive messageId=" + messageId + " deliveryId=" + deliveryId);
    }

    public void notifyOpening(String messageId, String deliveryId) {
        record("notifyOpening messageId=" + messageId + " deliveryId=" + deliveryId);
    }

    /**
     * @return a copy of the calls made so far, oldest first
     */
    public List<String> getCalls() {
        synchronized (mCalls) {
            return new ArrayList<String>(mCalls);
        }
    }

    private void record(String call) {
        synchronized (mCalls) {
            mCalls.add(call);
        }
        Log.d(TAG, call);
    }
}
