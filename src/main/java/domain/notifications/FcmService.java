/*
 * Receives FCM messages and, for any that carry a data payload, wraps the payload in an
 * FcmNotification and reports receipt with its message and delivery ids. It then sends a local
 * broadcast when an activity is in the foreground, or otherwise posts a system notification that
 * opens MainActivity. Both paths put the object under the same action and extra key, so receivers
 * read it back with isFcmNotification and getNotificationFromIntent.
 */
package domain.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.betfair.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ui.main.MainActivity;

import util.ActivityUtils;
import util.AdobeUtils;

public class FcmService extends FirebaseMessagingService {

    public static final String NOTIFICATION_ACTION = "notificationAction";
    private static final String NOTIFICATION_EXTRA = "notificationExtra";
    public static final String TAG = "***->";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages with an empty data map are only logged by sender and go no further.
        if (remoteMessage.getData().size() > 0) {
            FcmNotification notification = new FcmNotification(remoteMessage.getData());
            AdobeUtils.notificationReceived(notification.getMessageId(), notification.getDeliveryId());
            if (ActivityUtils.isForegroundActivity(this)) {
                showNotificationDialog(notification);
            } else {
                sendNotification(notification);
            }
            Log.d(TAG, "Message data payload: " + notification);

            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }
    }

    private void sendNotification(FcmNotification notification) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_push_notif)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(notification.getMsg())
                        .setAutoCancel(true);

        Intent resultIntent = new Intent(NOTIFICATION_ACTION);
        resultIntent.putExtra(NOTIFICATION_EXTRA, notification);
        // setClass makes the intent explicit for MainActivity while keeping the action, so the
        // activity can recognise it.
        resultIntent.setClass(this, MainActivity.class);
        int rq = 0;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adding the parent stack makes back navigation from the opened MainActivity follow its
        // declared parents.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(rq, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new notification replaces the previous one in the status bar
        // rather than stacking.
        notificationManager.notify(1, builder.build());
    }

    private void showNotificationDialog(FcmNotification fcmNotification) {
        Intent intent = new Intent(NOTIFICATION_ACTION);
        intent.putExtra(NOTIFICATION_EXTRA, fcmNotification);
        // Only receivers registered with LocalBroadcastManager for NOTIFICATION_ACTION in this
        // process receive it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static FcmNotification getNotificationFromIntent(Intent intent) {
        if (!isFcmNotification(intent)) {
            // Callers should check isFcmNotification first; an intent without the extra throws
            // here.
            throw new IllegalArgumentException("Intent is does not have a FcmNotification extra!");
        }
        return intent.getParcelableExtra(NOTIFICATION_EXTRA);
    }

    public static boolean isFcmNotification(Intent intent) {
        // Checks only that the key is present, not the type of its value.
        return intent.getExtras() != null && intent.getExtras().keySet().contains(NOTIFICATION_EXTRA);
    }
}
