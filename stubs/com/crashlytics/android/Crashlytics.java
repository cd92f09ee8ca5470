// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics).
// A small stand-in written for this project; it is not the vendor's code.
package com.crashlytics.android;

/**
 * The crash-reporting kit handed to Fabric.with; it has no behaviour of its own here.
 */
public class Crashlytics {

    public Crashlytics() {
    }
}
