/*
 * Every launch goes through start, which adds FLAG_ACTIVITY_NEW_TASK for non-activity contexts and
 * logs a missing target activity instead of throwing. Callers therefore get no signal when nothing
 * opens.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps, the store and the browser. Contexts that are not activities get
 * FLAG_ACTIVITY_NEW_TASK.
 */
public final class ComponentOpener {

    private static final String DOWNLOAD_PAGE_URL =
            "https://assets.gamevendor.example/games-native/android/casino/index.html";

    private ComponentOpener() {
    }

    public static void openApp(Context context, String packageName) {
        // The launch intent is null when the package is not installed or has no launcher activity,
        // and then nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            start(context, intent);
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        // When no app handles the market scheme, start catches the ActivityNotFoundException and
        // logs it.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void openWebBrowser(Context context, String url) {
        if (url == null) {
            Log.e("ComponentOpener", "no URL to open");
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The store page for store builds, else the download page.
     */
    public static void openUpdatePage(Context context) {
        // Store builds open their own store listing by package name; other builds open the
        // download page in a browser.
        if (Utils.isMarketVersion(context)) {
            openPlayStore(context, context.getPackageName());
        } else {
            openWebBrowser(context, DOWNLOAD_PAGE_URL);
        }
    }

    /**
     * Also the start helper of the app's own activities.
     */
    public static void start(Context context, Intent intent) {
        // Starting an activity from an application or service context without NEW_TASK throws. The
        // flag is added to the caller's intent object itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(e);
        }
    }
}
