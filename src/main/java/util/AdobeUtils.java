package util;

import android.content.Context;

import com.neolane.android.v1.Neolane;

/**
 * Hands device registration and notification tracking to the Adobe Campaign (Neolane) SDK.
 * Failures of the SDK are logged and never reach the caller.
 */
public final class AdobeUtils {

    private AdobeUtils() {
    }

    public static void registerNeolane(Context context, String token, String accountId) {
        try {
            Neolane.getInstance().registerDevice(token, accountId, context);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public static void notificationReceived(String messageId, String deliveryId) {
        try {
            Neolane.getInstance().notifyReceive(messageId, deliveryId);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public static void notifyOpening(String messageId, String deliveryId) {
        try {
            Neolane.getInstance().notifyOpening(messageId, deliveryId);
        } catch (Exception e) {
            Log.e(e);
        }
    }
}
