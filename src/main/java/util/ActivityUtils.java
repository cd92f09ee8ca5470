/*
 * Stateless static helpers, with a private constructor so the class is never instantiated. They
 * cover moving views between parents, registering a connectivity receiver, checking foreground
 * state, reading the bundled navigation-policy asset, and storing a server URL taken from a
 * development deep link.
 */
package util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * View swapping, receiver registration and other helpers shared by the activities.
 */
public final class ActivityUtils {

    private static final String NAVIGATION_POLICY_ASSET = "navigation_policy.json";

    private ActivityUtils() {
    }

    /**
     * Makes view the only child of parent, taking it from any previous parent first.
     */
    public static void attachView(ViewGroup parent, View view) {
        // Detaching first is needed because ViewGroup.addView throws when the view still has
        // another parent. If the view was already inside parent, it is removed here, and
        // removeAllViews then clears the rest.
        detachView(view);
        parent.removeAllViews();
        parent.addView(view);
    }

    public static void detachView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A window's root view has a parent that is not a ViewGroup, so that case is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static boolean isViewAttached(View view, ViewGroup parent) {
        // This is an identity check, so a detached view and a null parent count as attached.
        return view.getParent() == parent;
    }

    /**
     * Registers receiver for connectivity changes. The caller unregisters it.
     */
    public static void startConnectivityIntentFilter(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * True when this app's process runs in the foreground.
     */
    public static boolean isForegroundActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or process list gives false rather than throwing.
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is considered, which is the
            // default main process. Other app processes never make this true.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bundled navigation-policy JSON, or null when it cannot be read.
     */
    public static String loadLocalNavigationPolicyObject(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(NAVIGATION_POLICY_ASSET);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1 at the end of the stream, so the asset
            // size needs no limit known in advance.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return new String(outputStream.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.e(e);
            return null;
        } finally {
            // The finally block closes the stream on success and on error. A close failure is only
            // logged, and the string already read is still returned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        }
    }

    /**
     * For a development deep link, stores https://host-of-the-link as the server URL.
     */
    public static void debugDeeplink(Intent intent, PreferenceUtils preferenceUtils) {
        if (Utils.isDeeplinkDevEnv(intent)) {
            preferenceUtils.persistServerUrl("https://" + intent.getData().getHost());
        }
    }
}
