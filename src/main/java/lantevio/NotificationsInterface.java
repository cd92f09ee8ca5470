/*
 * JavaScript bridge whose one action stores the account id that the page reports at login.
 */
package lantevio;

import android.webkit.JavascriptInterface;

import util.PreferenceUtils;
import util.network.NetworkUtils;

public class NotificationsInterface {

    public static final String NOTIF_EVENT = "notif";

    private NetworkUtils mNetworkUtils;
    private PreferenceUtils mPreferenceUtils;

    public NotificationsInterface(NetworkUtils networkUtils, PreferenceUtils preferenceUtils) {
        mNetworkUtils = networkUtils;
        mPreferenceUtils = preferenceUtils;
    }

    @JavascriptInterface
    public void onLogin(String ssoid, String accountId) {
        // The id arrives as text, and Long.valueOf throws NumberFormatException for null or
        // non-numeric input; ssoid is not used.
        mPreferenceUtils.storeAccountId(Long.valueOf(accountId));
    }
}
