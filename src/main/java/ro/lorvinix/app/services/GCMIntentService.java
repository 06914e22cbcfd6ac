/*
 * Turns each incoming GCM message into a system notification. onMessage reads the payload through
 * NotificationHelper, starts its userAction URI at once when instantAction is set, and reports
 * RECEIVED when the id is non-empty. It then posts a notification that opens the same URI with the
 * id as the notificationId extra when tapped. When cleared, the notification broadcasts to
 * NotificationDismissReceiver, which reports the dismissal. The registration, unregistration and
 * error callbacks do nothing.
 */
package ro.lorvinix.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.receivers.NotificationDismissReceiver;
import ro.lorvinix.app.storage.Notification2;
import ro.lorvinix.app.util.NotificationHelper;

public class GCMIntentService extends GCMBaseIntentService {
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String regId) {

    }

    @Override
    protected void onUnregistered(Context context, String regId) {

    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        Notification2 notification = NotificationHelper.getPayload(intent);

        final String message = notification.message;
        final int badge = notification.badge;
        // The payload's channel serves as both the NotificationManager id and the dismiss
        // PendingIntent request code, so a new message on the same channel replaces the
        // notification already shown for it.
        final int notificationId = notification.channel;
        final String identifier = notification.id;
        // An instant action opens the payload's userAction URI right away, in addition to posting
        // the notification below.
        if (notification.instantAction) {

            Notification2 instant = NotificationHelper.getPayload(intent);

            String action_id = instant.id;
            Uri uri = Uri.parse(instant.userAction);

            Intent in_app_intent = new Intent(Intent.ACTION_VIEW);
            in_app_intent.setData(uri);
            // Restricting the package keeps the VIEW intent from resolving to another app's
            // activity.
            in_app_intent.setPackage(LorviNix.instance.getPackageName());
            in_app_intent.putExtra("notificationId", action_id);
            // Needed because the activity is started from a service context, which has no task of
            // its own.
            in_app_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(in_app_intent);
        }

        // notifications that carry an id are reported as received
        if (notification.id != null && notification.id.compareTo("") != 0) {
            NotificationHelper.sendNotificationOpened(identifier, AppConstants.NotificationEvent.RECEIVED.toString());
        }

        Notification2 container = NotificationHelper.getPayload(intent);
        String notification_id = container.id;
        Uri notificationUri = Uri.parse(container.userAction);

        Intent intent_to_open = new Intent(Intent.ACTION_VIEW);
        intent_to_open.setData(notificationUri);
        intent_to_open.putExtra("notificationId", notification_id);

        // With request code 0 and FLAG_UPDATE_CURRENT, messages with matching URIs share one
        // PendingIntent, and its notificationId extra is overwritten by the newest message;
        // different URIs give separate PendingIntents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent_to_open, PendingIntent.FLAG_UPDATE_CURRENT);

        final Notification notif = new NotificationCompat.Builder(context)
                .setContentTitle("ShopNow")
                .setContentText(message)
                .setTicker(message)
                .setNumber(badge)
                .setSmallIcon(R.drawable.lorvinix_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.lorvinix_logo))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLights(Color.argb(255, 255, 0, 0), 500, 200)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .build();

        Intent dismiss_intent = new Intent(context, NotificationDismissReceiver.class);
        dismiss_intent.putExtra("notificationId", identifier);
        PendingIntent dismissContentIntent = PendingIntent.getBroadcast(context, notificationId, dismiss_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set on the built notification so that clearing it broadcasts to
        // NotificationDismissReceiver with this message's id.
        notif.deleteIntent = dismissContentIntent;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        manager.notify(notificationId, notif);
    }

    @Override
    protected void onError(Context context, String s) {
    }
}
