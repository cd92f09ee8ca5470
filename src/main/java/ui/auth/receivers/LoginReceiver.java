/*
 * Carries the result of a quick login attempt as an in-process broadcast. Static send methods post
 * one of four action names through LocalBroadcastManager, and a receiver added with register maps
 * each action back to one LoginCallback method. Sender and receiver share only the action strings,
 * so neither side needs a reference to the other. A result sent while no receiver is registered
 * reaches no one. Each register call needs a matching unregister on the same receiver, as
 * AuthActivity does in onCreate and onDestroy.
 */
package ui.auth.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import util.Utils;

/**
 * Local broadcasts that carry the outcome of a quick login attempt (success, invalid PIN, deleted
 * PIN, expired PIN) from the web view to the auth screen.
 */
public class LoginReceiver extends BroadcastReceiver {
    /**
     * The action names are the only link between sender and receiver, and register's filter must
     * list each one for onReceive to see it.
     */
    private static final String ACTION_LOGIN_SUCCESS = "loginSuccessAction";
    private static final String ACTION_INVALID_PIN   = "invalidPinAction";
    private static final String ACTION_DELETE_PIN    = "deletePinAction";
    private static final String ACTION_EXPIRED_PIN   = "expiredPinAction";

    private LoginCallback mCallback;

    public LoginReceiver(LoginCallback callback) {
        // Fails fast on a null callback so onReceive can call it without a check.
        mCallback = Utils.checkNotNull(callback);
    }

    public static void sendSuccess(Context context) {
        send(context, ACTION_LOGIN_SUCCESS);
    }

    public static void sendInvalidPin(Context context) {
        send(context, ACTION_INVALID_PIN);
    }

    public static void sendDeletePin(Context context) {
        send(context, ACTION_DELETE_PIN);
    }

    public static void sendExpiredPin(Context context) {
        send(context, ACTION_EXPIRED_PIN);
    }

    private static void send(Context context, String action) {
        // LocalBroadcastManager delivers the broadcast later on the main thread, not inside this
        // call.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a String compares with equals; an action that is not listed falls to default
        // and does nothing.
        switch (action) {
            case ACTION_LOGIN_SUCCESS:
                mCallback.onLoginSuccess();
                break;
            case ACTION_INVALID_PIN:
                mCallback.onInvalidPin();
                break;
            case ACTION_DELETE_PIN:
                mCallback.onDeletePin();
                break;
            case ACTION_EXPIRED_PIN:
                mCallback.onExpiredPin();
                break;
            default:
                break;
        }
    }

    public static void register(Context context, LoginReceiver loginReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN_SUCCESS);
        filter.addAction(ACTION_INVALID_PIN);
        filter.addAction(ACTION_DELETE_PIN);
        filter.addAction(ACTION_EXPIRED_PIN);
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, filter);
    }

    public static void unregister(Context context, BroadcastReceiver loginReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
    }

    public interface LoginCallback {
        void onLoginSuccess();
        void onInvalidPin();
        void onDeletePin();
        void onExpiredPin();
    }
}
