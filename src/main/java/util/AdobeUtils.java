/*
 * Static pass-throughs to the Neolane singleton. Each method forwards its arguments unchanged,
 * adding no checks, threading or state of its own.
 */
package util;

import android.content.Context;

import com.neolane.android.v1.Neolane;

/**
 * Hands device registration and notification tracking to the Adobe Campaign (Neolane) SDK.
 */
public final class AdobeUtils {

    private AdobeUtils() {
    }

    public static void registerNeolane(Context context, String token, String accountId) {
        // Argument order differs from the signature: the SDK receives token, accountId and then
        // the context.
        Neolane.getInstance().registerDevice(token, accountId, context);
    }

    public static void notificationReceived(String messageId, String deliveryId) {
        Neolane.getInstance().notifyReceive(messageId, deliveryId);
    }

    public static void notifyOpening(String messageId, String deliveryId) {
        Neolane.getInstance().notifyOpening(messageId, deliveryId);
    }
}
