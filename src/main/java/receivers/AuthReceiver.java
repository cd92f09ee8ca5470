/*
 * Carries three in-process requests through LocalBroadcastManager to an AuthCallback: log in with
 * a hashed PIN, load a bypass URL, or show setup. The static helpers send the requests. register
 * subscribes a receiver to all three actions and unregister removes it, so a request sent while no
 * receiver is registered is dropped.
 */
package receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import data.security.UdiHash;

import util.Utils;

public class AuthReceiver extends BroadcastReceiver {
    private static final String ACTION_POST_DATA     = "postDataAction";
    private static final String ACTION_LOAD_BYPASS   = "loadBypassAction";
    private static final String ACTION_SHOW_SETUP    = "showSetupAction";
    private static final String UDI_HASH_EXTRA       = "udi_hash_extra";

    private AuthCallback mCallback;

    public AuthReceiver(AuthCallback callback) {
        mCallback = Utils.checkNotNull(callback);
    }

    /**
     * The UDI and hashed PIN travel together as one parcelable UdiHash extra, which onReceive
     * reads back.
     */
    public static void tryLoginWith(Context context, String udi, String hashedPin) {
        Intent newIntent = new Intent(ACTION_POST_DATA);
        newIntent.putExtra(UDI_HASH_EXTRA, new UdiHash(udi, hashedPin));
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
    }

    public static void tryBypassUrl(Context context) {
        Intent newIntent = new Intent(ACTION_LOAD_BYPASS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
    }

    public static void tryShowSetup(Context context) {
        Intent newIntent = new Intent(ACTION_SHOW_SETUP);
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dispatches on the action. The filter from register admits only these three, so the
        // default case does nothing.
        switch (intent.getAction()) {
            case ACTION_POST_DATA:
                // Only tryLoginWith sends this action, and it always attaches the extra.
                UdiHash udiHash = intent.getParcelableExtra(UDI_HASH_EXTRA);
                mCallback.postData(udiHash.getUdi(), udiHash.getHash());
                break;
            case ACTION_LOAD_BYPASS:
                mCallback.loadBypassUrl();
                break;
            case ACTION_SHOW_SETUP:
                mCallback.showSetup();
                break;
            default:
                break;
        }
    }

    /**
     * Pair each call with unregister in the host's lifecycle; otherwise the manager keeps holding
     * the receiver.
     */
    public static void register(Context activity, AuthReceiver authReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_POST_DATA);
        filter.addAction(ACTION_LOAD_BYPASS);
        filter.addAction(ACTION_SHOW_SETUP);
        LocalBroadcastManager.getInstance(activity).registerReceiver(authReceiver, filter);
    }

    public static void unregister(Activity activity, BroadcastReceiver authReceiver) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(authReceiver);
    }

    /**
     * Implemented by the receiver's owner; LocalBroadcastManager delivers these calls on the main
     * thread.
     */
    public interface AuthCallback {
        void postData(String udi, String hash);
        void loadBypassUrl();
        void showSetup();
    }
}
