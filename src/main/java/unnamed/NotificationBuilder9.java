/*
 * Fills the legacy fields of a seed notification for older platforms and returns that same object.
 * It does not build a new one.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * API 9 to 13: the seed notification with its texts, intents and number filled in.
 */
public class NotificationBuilder9 {

    /**
     * Changes n in place and returns it, so the caller's seed carries the new values afterwards.
     */
    @SuppressWarnings("deprecation")
    public static Notification build(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent,
            Bitmap largeIcon) {
        // setLatestEventInfo sets the standard content view with the title, text and content
        // intent.
        n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        n.fullScreenIntent = fullScreenIntent;
        n.number = number;
        // The largeIcon and tickerView fields exist only from API 11, so older platforms skip
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            n.largeIcon = largeIcon;
            // A null tickerView leaves whatever ticker view the seed already had.
            if (tickerView != null) {
                n.tickerView = tickerView;
            }
        }
        return n;
    }
}
