/*
 * Builds an Android Notification from settings gathered by a fluent Builder, using one of four
 * strategies picked once when the class loads from KLConstants flags. Some setters write straight
 * into the Builder's own Notification (when, icon, ticker, sound, flags, defaults), while others
 * are kept as Builder fields until build. build() hands the whole Builder to the chosen strategy,
 * which reads its package-private fields directly. Only the API 16 path passes actions and styles
 * on; the others pass smaller subsets or fill the Notification themselves.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;

public class KLNotificationCompat {
    /**
     * Set once by the static block below. The flags are tested in order, so the first true one
     * wins: if both sdkJellyBean and sdkIceCreamSandwich are true, Api16Impl is used.
     */
    private static final NotificationImpl impl;

    static {
        if (KLConstants.sdkJellyBean) {
            impl = new Api16Impl();
        } else if (KLConstants.sdkIceCreamSandwich) {
            impl = new Api14Impl();
        } else if (KLConstants.useApi9Notifications) {
            impl = new Api9Impl();
        } else {
            impl = new LegacyImpl();
        }
    }

    /**
     * Plain holder. Only Api16Impl reads actions, passing icon, title and intent to addAction; the
     * other strategies ignore the actions list.
     */
    public static class Action {
        public int icon;
        public CharSequence title;
        public PendingIntent intent;
    }

    /**
     * Lines are passed on in list order, and only on the API 16 path.
     */
    public static class InboxStyle extends Style {
        ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
    }

    public static class BigTextStyle extends Style {
        CharSequence bigText;

        public BigTextStyle setBigText(CharSequence bigText) {
            this.bigText = bigText;
            return this;
        }
    }

    public static class BigPictureStyle extends Style {
        Bitmap bigPicture;
        Bitmap bigLargeIcon;
        boolean showBigLargeIcon;
    }

    public static abstract class Style {
        Builder builder;
        CharSequence bigContentTitle;
        CharSequence summaryText;
        boolean hasSummary = false;

        /**
         * Builder.setStyle and attach call each other, and the inequality checks end that loop.
         * setStyle stores the style first, attach stores the builder and calls setStyle(this), and
         * that call sees the same style and returns. Passing null detaches only this side; the
         * Builder keeps its style reference.
         */
        public void attach(Builder newBuilder) {
            if (this.builder != newBuilder) {
                this.builder = newBuilder;

                if (this.builder != null) {
                    builder.setStyle(this);
                }
            }
        }
    }

    /**
     * Fields are package-private so each strategy can read them without getters. Reusing one
     * Builder keeps its state, including the Notification it mutates.
     */
    public static class Builder {
        ArrayList<Action> actions;
        Context context;
        CharSequence title;
        CharSequence text;
        PendingIntent contentIntent;
        RemoteViews tickerView;
        PendingIntent fullScreenIntent;
        Bitmap largeIcon;

        CharSequence contentInfo;
        int number;
        Style style;

        Notification notification;
        int priority;
        boolean progressIndeterminate;
        CharSequence subText;
        int progressMax;
        int progress;
        boolean usesChronometer;

        /**
         * when starts at the current time, so setWhen is optional. An audioStreamType of -1
         * matches Notification.STREAM_DEFAULT. Priority 0 means the legacy path adds no
         * FLAG_HIGH_PRIORITY.
         */
        public Builder(Context context) {
            this.notification = new Notification();
            this.actions = new ArrayList<Action>();
            this.context = context;

            this.notification.when = System.currentTimeMillis();
            this.notification.audioStreamType = -1;
            this.priority = 0;
        }

        public Builder setWhen(long when) {
            notification.when = when;
            return this;
        }

        public Builder setSmallIcon(int icon) {
            notification.icon = icon;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setSubText(CharSequence text) {
            this.subText = text;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            this.contentIntent = intent;
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            this.notification.tickerText = tickerText;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            this.largeIcon = icon;
            return this;
        }

        public Builder setSound(Uri sound) {
            notification.sound = sound;
            // Every call resets the stream type to the default, whatever was set before.
            notification.audioStreamType = -1;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        /**
         * Replaces all earlier defaults. FLAG_SHOW_LIGHTS is only ever added here, so a later call
         * without DEFAULT_LIGHTS leaves that flag set.
         */
        public Builder setDefaults(int defaults) {
            notification.defaults = defaults;

            if ((defaults & Notification.DEFAULT_LIGHTS) != 0)
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            return this;
        }

        /**
         * Touches only the given bits. Example: with flags = ONGOING|AUTO_CANCEL,
         * setFlag(AUTO_CANCEL, false) leaves ONGOING alone.
         */
        private void setFlag(int mask, boolean value) {
            if (value)
                notification.flags |= mask;
            else
                notification.flags &= ~mask;
        }

        public Builder setStyle(Style style) {
            if (this.style != style) {
                this.style = style;

                if (this.style != null)
                    this.style.attach(this);
            }

            return this;
        }

        @Deprecated
        public Notification buildLegacy() {
            // Identical to build(); both delegate to the strategy chosen at class load.
            return impl.buildNotification(this);
        }

        public Notification build() {
            return impl.buildNotification(this);
        }
    }

    interface NotificationImpl {
        public Notification buildNotification(Builder builder);
    }

    static class Api16Impl implements NotificationImpl {
        @Override
        @KitLocateInterface
        public Notification buildNotification(Builder b) {
            // The Builder's Notification serves as a template: when, icon, sound, flags, defaults
            // and similar fields come from it, and the rest comes from the stored Builder fields.
            NotificationBuilder16 builder = new NotificationBuilder16(b.context, b.notification, b.title, b.text, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate, b.usesChronometer, b.priority, b.subText);

            // Actions are added before the style, in list order.
            for (Action action : b.actions) {
                builder.addAction(action.icon, action.title, action.intent);
            }

            // Only these three Style subclasses are recognised; any other subclass is skipped
            // without effect.
            if (b.style != null) {
                if (b.style instanceof BigTextStyle) {
                    BigTextStyle textStyle = (BigTextStyle) b.style;
                    builder.applyBigTextStyle(textStyle.bigContentTitle, textStyle.hasSummary, textStyle.summaryText, textStyle.bigText);
                } else if (b.style instanceof InboxStyle) {
                    InboxStyle inboxStyle = (InboxStyle) b.style;
                    builder.applyInboxStyle(inboxStyle.bigContentTitle, inboxStyle.hasSummary, inboxStyle.summaryText, inboxStyle.lines);
                } else if (b.style instanceof BigPictureStyle) {
                    BigPictureStyle pictureStyle = (BigPictureStyle) b.style;
                    builder.applyBigPictureStyle(pictureStyle.bigContentTitle, pictureStyle.hasSummary, pictureStyle.summaryText, pictureStyle.bigPicture, pictureStyle.bigLargeIcon, pictureStyle.showBigLargeIcon);
                }
            }

            return builder.build();
        }
    }

    static class Api14Impl implements NotificationImpl {
        @Override
        @KitLocateInterface
        public Notification buildNotification(Builder b) {
            // Passes progress values but drops actions, style, priority, subText and the
            // chronometer setting.
            return NotificationBuilder14.build(b.context, b.notification, b.title, b.text, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon, b.progressMax, b.progress, b.progressIndeterminate);
        }
    }

    static class Api9Impl implements NotificationImpl {
        @Override
        @KitLocateInterface
        public Notification buildNotification(Builder b) {
            // Drops the progress fields as well as everything the API 14 path drops.
            return NotificationBuilder9.build(b.context, b.notification, b.title, b.text, b.contentInfo, b.tickerView, b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon);
        }
    }

    static class LegacyImpl implements NotificationImpl {
        @Override
        @KitLocateInterface
        public Notification buildNotification(Builder b) {
            // Mutates and returns the Builder's own Notification, so repeated build() calls on
            // this path return the same instance.
            Notification notification = b.notification;
            notification.setLatestEventInfo(b.context, b.title, b.text, b.contentIntent);
            // Only a positive priority sets the flag; the default 0 and negative values leave it
            // clear.
            if (b.priority > 0)
                notification.flags |= Notification.FLAG_HIGH_PRIORITY;
            return notification;
        }
    }
}
