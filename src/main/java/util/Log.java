package util;

/**
 * Thin wrapper over android.util.Log. The one-argument forms log under the tag "GameWrapper".
 * Null messages are logged as "null" instead of making android.util.Log throw.
 */
public final class Log {

    private static final String TAG = "GameWrapper";

    private Log() {
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void d(Throwable throwable) {
        android.util.Log.d(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
