/*
 * Collects the settings for one local notification in a chained builder, then hands them to
 * LocateHelper.showNotification. The constructor sets the context, the content text and the small
 * icon, and gives every other field a default. Each setter stores its value and returns the same
 * object, so calls can be chained in any order before send. send passes all fields as they stand
 * and returns the helper's result. The static cancel methods go straight to the system
 * NotificationManager by id. The default id of 100 is shared by the constructor and
 * cancel(Context).
 */
package com.kl.kitlocate.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.kl.kitlocate.KitLocateInterface;

import unnamed.LocateHelper;

/**
 * Local notification.
 */
@KitLocateInterface
public class KLLocalNotification {
    /**
     * Fields left null stay null when send is called; how showNotification treats a null is
     * decided there, not here.
     */
    private String tickerText;
    private String contentTitle;
    private String contentText;
    private String subText;
    private Intent contentIntent;
    private Bitmap largeIcon;
    /**
     * Needed by setLargeIcon(int) and setSound(String) to resolve resources and the package name,
     * and passed through to send.
     */
    private Context context;
    private boolean defaultSound;
    private boolean vibrate;
    private int smallIconId;
    private Uri sound;
    private int notificationId;
    private boolean lightScreen;
    private long lightScreenDuration;
    private long delayTime;
    private boolean monitorOpen;

    @KitLocateInterface
    public KLLocalNotification(Context context, String contentText, int smallIcon) {
        this.tickerText = null;
        this.contentTitle = null;
        this.contentText = null;
        this.subText = null;
        this.contentIntent = null;
        this.largeIcon = null;
        this.defaultSound = true;
        this.vibrate = false;
        this.sound = null;
        // Matches the id used by cancel(Context), so a notification sent without setNotificationID
        // can be removed with that overload.
        this.notificationId = 100;
        this.lightScreen = false;
        // Used only when lightScreen is on; setLightScreen(boolean) keeps this 5000 ms default,
        // while setLightScreen(long) replaces it.
        this.lightScreenDuration = 5000;
        this.delayTime = 0;
        this.monitorOpen = false;
        this.context = context;
        this.contentText = contentText;
        this.smallIconId = smallIcon;
    }

    @KitLocateInterface
    public KLLocalNotification setSmallIconID(int smallIconID) {
        this.smallIconId = smallIconID;
        return (this);
    }

    @KitLocateInterface
    public KLLocalNotification setSubText(String subTextStr) {
        this.subText = subTextStr;
        return (this);
    }

    @KitLocateInterface
    public KLLocalNotification setTickerText(String tickerTextStr) {
        this.tickerText = tickerTextStr;
        return (this);
    }
    @KitLocateInterface
    public KLLocalNotification setContentTitle(String contentTitle)
    {
        this.contentTitle = contentTitle;
        return (this);
    }

    @KitLocateInterface
    public KLLocalNotification setContentText(String contentText)
    {
        this.contentText = contentText;
        return (this);
    }
    @KitLocateInterface
    public KLLocalNotification setContentIntent(Intent contentIntent)
    {
        this.contentIntent = contentIntent;
        return (this);
    }
    @KitLocateInterface
    public KLLocalNotification setLargeIcon(Bitmap largeIcon)
    {
        this.largeIcon = largeIcon;
        return (this);
    }
    /**
     * Decodes the drawable resource right away through the context, so a null context throws here
     * and not in send.
     */
    @KitLocateInterface
    public KLLocalNotification setLargeIcon(int largeIcon)
    {
        this.largeIcon = BitmapFactory.decodeResource(this.context.getResources(), largeIcon);
        return (this);
    }
    @KitLocateInterface
    public KLLocalNotification setDefaultSound(boolean default_sound)
    {
        this.defaultSound = default_sound;
        return (this);
    }
    @KitLocateInterface
    public KLLocalNotification setVibrate(boolean vibrate)
    {
        this.vibrate = vibrate;
        return (this);
    }
    @KitLocateInterface
    public KLLocalNotification setSound(Uri sound)
    {
        this.sound = sound;
        return (this);
    }
    @KitLocateInterface
    public KLLocalNotification setSound(String sound)
    {
        if (this.context != null && sound != null)
        {
            this.sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/" + sound);
        }
        return (this);
    }
    @KitLocateInterface
    public KLLocalNotification setNotificationID(int id) {
        this.notificationId = id;
        return (this);
    }

    @KitLocateInterface
    public KLLocalNotification setLightScreen(boolean value) {
        this.lightScreen = value;
        return (this);
    }

    /**
     * A positive duration turns the light on and stores the duration. Zero or a negative value
     * turns it off and leaves the stored duration as it was. For example, 3000 gives light on for
     * 3000 ms, and 0 gives light off with the duration unchanged.
     */
    @KitLocateInterface
    public KLLocalNotification setLightScreen(long duration) {
        if (duration > 0) {
            this.lightScreen = true;
            this.lightScreenDuration = duration;
        }
        else {
            this.lightScreen = false;
        }
        return (this);
    }

    @KitLocateInterface
    public KLLocalNotification setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        return (this);
    }

    @KitLocateInterface
    public KLLocalNotification setMonitorOpen(boolean value) {
        this.monitorOpen = value;
        return (this);
    }

    /**
     * Returns whatever showNotification reports; nothing in this class checks the fields
     * beforehand.
     */
    @KitLocateInterface
    public boolean send() {
        return (LocateHelper.showNotification(this.context, this.tickerText, this.contentTitle, this.contentText, this.contentIntent, this.smallIconId, this.largeIcon, this.vibrate, this.defaultSound, this.sound, this.notificationId, this.lightScreen, this.lightScreenDuration, this.delayTime, this.monitorOpen, this.subText));
    }

    /**
     * Removes a notification by id through the system NotificationManager; a null context throws.
     */
    @KitLocateInterface
    public static void cancel(Context context, int notificationID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
    }

    @KitLocateInterface
    public static void cancel(Context context) {
        cancel(context, 100);
    }
}
