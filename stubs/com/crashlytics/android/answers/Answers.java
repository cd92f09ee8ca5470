// Stand-in for Fabric Answers analytics (com.crashlytics.android.answers.Answers).
// A small stand-in written for this project; it is not the vendor's code.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Event logger: each custom event is logged and kept, in order, for the life of the process.
 */
public class Answers {

    private static final String TAG = "Answers";

    private static Answers sInstance;

    private final List<CustomEvent> mLoggedEvents = new ArrayList<CustomEvent>();

    private Answers() {
    }

    public static synchronized Answers getInstance() {
        if (sInstance == null) {
            sInstance = new Answers();
        }
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        if (event == null) {
            throw new NullPointerException("event == null");
        }
        synchronized (mLoggedEvents) {
            mLoggedEvents.add(event);
        }
        Log.d(TAG, "logCustom " + event);
    }

    /**
     * @return a copy of the events logged so far, oldest first
     */
    public List<CustomEvent> getLoggedEvents() {
        synchronized (mLoggedEvents) {
            return new ArrayList<CustomEvent>(mLoggedEvents);
        }
    }
}
