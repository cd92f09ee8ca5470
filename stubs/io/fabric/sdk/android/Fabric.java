// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric).
// A small stand-in written for this project; it is not the vendor's code.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts "kits" for an application context: this stand-in keeps the context and the kits it was
 * given and logs their names. The latest call's instance is kept for the process.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric sInstance;

    private final Context mContext;
    private final List<Object> mKits;

    private Fabric(Context context, List<Object> kits) {
        mContext = context;
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        List<Object> kitList = new ArrayList<Object>();
        if (kits != null) {
            kitList.addAll(Arrays.asList(kits));
        }
        sInstance = new Fabric(context, kitList);
        StringBuilder names = new StringBuilder();
        for (Object kit : kitList) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(kit == null ? "null" : kit.getClass().getSimpleName());
        }
        Log.d(TAG, "Initialized with kits: [" + names + "]");
        return sInstance;
    }
}
