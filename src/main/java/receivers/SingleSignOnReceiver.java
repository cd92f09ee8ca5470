/*
 * Receives the token-changed broadcast and stores its session token and login flag in
 * PreferenceUtils, fetched from the application component on each call.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ui.GameWrapperApplication;

import util.PreferenceUtils;

public final class SingleSignOnReceiver extends BroadcastReceiver {
    /**
     * Extra keys shared with the sender, CookieResponseInterface.
     */
    public static final String EXTRA_SESSION_TOKEN = "EXTRA_SESSION_TOKEN";
    public static final String EXTRA_IS_LOGGED_IN = "EXTRA_IS_LOGGED_IN";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions only reach the log line below. A missing login extra defaults to true.
        if (intent.getAction().equals("com.paddypowerbetfair.release.action.TOKEN_CHANGED")) {
            getPreferenceUtils().storeSessionToken(intent.getStringExtra(EXTRA_SESSION_TOKEN));
            getPreferenceUtils().storeIsLoggedIn(intent.getBooleanExtra(EXTRA_IS_LOGGED_IN, true));
        }
        Log.e("GAW","SingleSignOnReceiver onReceive");
    }

    private PreferenceUtils getPreferenceUtils() {
        return GameWrapperApplication.getApplicationComponent().providePreferenceUtils();
    }
}
