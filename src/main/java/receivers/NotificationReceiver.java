/*
 * Sends broadcasts that FcmService recognizes to a callback, splitting marketing promotions from
 * other messages; other intents are ignored.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import domain.notifications.FcmNotification;
import domain.notifications.FcmService;

import util.Utils;

public class NotificationReceiver extends BroadcastReceiver {

    private NotificationsCallback mCallback;

    public NotificationReceiver(NotificationsCallback callback) {
        mCallback = Utils.checkNotNull(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FcmService.isFcmNotification(intent)) {
            // Parsed only after isFcmNotification has accepted the intent, then passed to exactly
            // one of the two callback methods.
            FcmNotification notification = FcmService.getNotificationFromIntent(intent);
            if (notification.isMarketingPromotion()) {
                mCallback.showPromotion(notification);
            } else {
                mCallback.showMessage(notification);
            }
        }
    }

    public interface NotificationsCallback {
        void showPromotion(FcmNotification notification);

        void showMessage(FcmNotification notification);
    }
}
