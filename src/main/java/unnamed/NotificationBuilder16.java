/*
 * Wraps a platform Notification.Builder for API 16. The constructor copies a template
 * Notification's fields, plus explicit values, into the builder. Actions and at most one style can
 * then be added, and build() produces the result. Each style object is created with the builder,
 * and the platform attaches it to that builder, so the method call alone applies it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.kl.kitlocate.KitLocateInterface;

import java.util.ArrayList;

/**
 * Needs API 16. TargetApi only silences lint; the level check happens through
 * KLConstants.sdkJellyBean.
 */
@TargetApi(16)
public class NotificationBuilder16 {
    /**
     * Filled by the constructor and changed by every later call; build reads its current state.
     */
    private Notification.Builder builder;

    @KitLocateInterface
    public NotificationBuilder16(Context context, Notification n,
                                 CharSequence contentTitle, CharSequence contentText,
                                 CharSequence contentInfo, RemoteViews tickerView, int number,
                                 PendingIntent contentIntent,
                                 PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax,
                                 int progress, boolean progressIndeterminate, boolean useChronometer,
                                 int priority, CharSequence subText) {
        // Flag bits from the template become booleans: ONGOING_EVENT, ONLY_ALERT_ONCE and
        // AUTO_CANCEL map to their setters, and FLAG_HIGH_PRIORITY becomes the high-priority
        // argument of setFullScreenIntent. Fields the compat Builder never sets, such as
        // contentView, vibrate, lights and deleteIntent, keep the template's default values.
        builder = new Notification.Builder(context).setWhen(n.when).setSmallIcon(n.icon, n.iconLevel)
                .setContent(n.contentView).setTicker(n.tickerText, tickerView).setSound(n.sound,
                        n.audioStreamType).setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS).setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults)
                .setContentTitle(contentTitle).setContentText(contentText).setSubText(subText).setContentInfo(
                        contentInfo).setContentIntent(contentIntent).setDeleteIntent(n.deleteIntent).setFullScreenIntent(
                        fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon(largeIcon)
                .setNumber(number).setUsesChronometer(useChronometer).setPriority(priority).setProgress(progressMax,
                        progress, progressIndeterminate);
    }

    /**
     * Actions appear in the order they are added.
     */
    void addAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
    }

    void applyBigTextStyle(CharSequence bigTitle, boolean hasSummary, CharSequence summaryText,
                           CharSequence bigText) {
        // The big text is always applied; the summary only when hasSummary is true.
        Notification.BigTextStyle textStyle = new Notification.BigTextStyle(builder).setBigContentTitle(
                bigTitle).bigText(bigText);
        if (hasSummary) {
            textStyle.setSummaryText(summaryText);
        }
    }

    void applyBigPictureStyle(CharSequence bigTitle, boolean hasSummary, CharSequence summaryText,
                              Bitmap picture, Bitmap contentIcon, boolean showLargeIcon) {
        Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle(
                builder).setBigContentTitle(bigTitle).bigPicture(picture);
        // The large icon shown in the expanded view is replaced only when showLargeIcon is true.
        if (showLargeIcon) {
            pictureStyle.bigLargeIcon(contentIcon);
        }
        if (hasSummary) {
            pictureStyle.setSummaryText(summaryText);
        }
    }

    void applyInboxStyle(CharSequence bigTitle, boolean hasSummary, CharSequence summaryText,
                         ArrayList<CharSequence> lines) {
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder).setBigContentTitle(
                bigTitle);
        if (hasSummary) {
            inboxStyle.setSummaryText(summaryText);
        }
        // Lines are added in list order; an empty list adds none.
        for (CharSequence line : lines) {
            inboxStyle.addLine(line);
        }
    }

    /**
     * Call after adding actions and a style, since both change the wrapped builder that this
     * reads.
     */
    Notification build() {
        return builder.build();
    }
}
