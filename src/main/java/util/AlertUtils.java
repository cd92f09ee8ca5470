/*
 * Both dialogs are built on the web view's context, so that context must be able to host a dialog
 * window. The message text comes from the notification, and each dialog is shown as soon as it is
 * built.
 */
package util;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.betfair.R;

import domain.notifications.FcmNotification;

/**
 * Dialogs for push notifications received while the app is in the foreground.
 */
public final class AlertUtils {

    private AlertUtils() {
    }

    public static void showMessage(WebView webView, FcmNotification notification) {
        // A null listener on OK just dismisses the dialog.
        new AlertDialog.Builder(webView.getContext())
                .setMessage(notification.getMsg())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * OK loads the notification's marketing URL in webView.
     */
    public static void showPromotion(final WebView webView, final FcmNotification notification) {
        new AlertDialog.Builder(webView.getContext())
                .setMessage(notification.getMsg())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The marketing URL is read when OK is pressed, not when the dialog is
                        // built. Cancel has a null listener and only dismisses.
                        webView.loadUrl(notification.getMarketingUrl());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
