/*
 * Rebuilds a notification through Notification.Builder by copying the legacy public fields of a
 * seed Notification and adding the explicit texts, intents, icon, number and progress. The seed's
 * flags become builder booleans: ongoing, only alert once, auto cancel, and the full-screen
 * intent's high-priority argument. The seed itself is only read, and a new Notification is
 * returned.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * Needs API 14: Notification.Builder with progress, without styles, actions and sub text.
 */
@TargetApi(14)
public class NotificationBuilder14 {

    /**
     * The suppression covers getNotification, the builder's deprecated way of producing the
     * result.
     */
    @SuppressWarnings("deprecation")
    public static Notification build(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent,
            Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate) {
        // getNotification is used because Notification.Builder.build needs API 16. A set
        // FLAG_HIGH_PRIORITY bit in n.flags turns into the high-priority argument of
        // setFullScreenIntent.
        return new Notification.Builder(context).setWhen(n.when).setSmallIcon(n.icon, n.iconLevel).setContent(n.contentView)
                .setTicker(n.tickerText, tickerView).setSound(n.sound, n.audioStreamType).setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS).setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults)
                .setContentTitle(contentTitle).setContentText(contentText).setContentInfo(contentInfo)
                .setContentIntent(contentIntent).setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon(largeIcon)
                .setNumber(number).setProgress(progressMax, progress, progressIndeterminate).getNotification();
    }
}
