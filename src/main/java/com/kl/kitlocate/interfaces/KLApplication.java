/*
 * Tracks how many activities are started in a static counter to tell when the app is in use. The
 * first start opens a session: it records the start time and, on a new thread, reports the open,
 * any pending open time and an Open event. The stop that brings the count back to zero records the
 * session on a new thread and stops running location requests. Termination and low memory only
 * write warning entries. The start, stop and query methods are static synchronized, so they share
 * one lock.
 */
package com.kl.kitlocate.interfaces;

import android.app.Application;
import android.content.Context;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.location.KLRequestedLocation;
import com.kl.kitlocate.shared.KLConstants;

import java.util.Date;

import unnamed.AppOpenReporter;
import unnamed.EventTracker;
import unnamed.LocateHelper;
import unnamed.PrefsStore;
import unnamed.ScreenReceiver;
import unnamed.TimeUtils;

/**
 * The Class KLApplication.
 */
@KitLocateInterface
public class KLApplication extends Application
{
    /**
     * Guarded by the class lock of the synchronized methods; a value of 0 means no activity is
     * started.
     */
    private static int activeActivityCount = 0;

    /**
     * Set at class load and replaced at each session start; onActivityStop reads it.
     */
    private static Date sessionStartTime = new Date();

    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @KitLocateInterface
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see android.app.Application#onTerminate()
     */
    @KitLocateInterface
    @Override
    public void onTerminate()
    {
        super.onTerminate();

        onApplicationTerminate(this);
    }

    /* (non-Javadoc)
     * @see android.app.Application#onLowMemory()
     */
    @KitLocateInterface
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        onApplicationLowMemory(this);
    }

    @KitLocateInterface
    public static void onApplicationTerminate(Context context) {
        PrefsStore prefsStore = new PrefsStore(context);

        prefsStore.putEntry("WARN_TERMINATE", "", KLConstants.WARNING_ENTRY_TYPE);
    }

    @KitLocateInterface
    public static void onApplicationLowMemory(Context context) {
        PrefsStore prefsStore = new PrefsStore(context);

        prefsStore.putEntry("WARN_MEMORY", "", KLConstants.WARNING_ENTRY_TYPE);
    }

    /**
     * On activity start.
     * To be called for all activities; the first started activity opens a session.
     */
    @KitLocateInterface
    public static synchronized void onActivityStart(final Context context)
    {
        final PrefsStore prefs = new PrefsStore(context);

        if (activeActivityCount == 0) {
            // Activity started - user now active
            sessionStartTime = new Date();

            // Reporting runs off the caller's thread, so the lifecycle callback does not wait for
            // it.
            new Thread(new Runnable() {
                @Override
                public final void run() {

                    new AppOpenReporter(context, true);

                    EventTracker e = new EventTracker(context);

                    long during = prefs.getLong(KLConstants.PENDING_OPEN_TIME_KEY);

                    // A positive stored value is reported and reset to 0; a negative one reports
                    // the current time and leaves the stored value as it is; 0 skips this block.
                    if (during != 0) {
                        long timeToReport = during;

                        if (during > 0) {
                            // reset the stored value
                            prefs.put(KLConstants.PENDING_OPEN_TIME_KEY, 0);
                        } else {
                            timeToReport = LocateHelper.now();
                        }

                        prefs.putEntry("IMMOPEN", TimeUtils.formatDate(new Date(timeToReport)), KLConstants.OPEN_ENTRY_TYPE);

                        prefs.recordImmediateOpen(new Date(timeToReport));

                        e.markEvent("IMMOPEN");
                    }

                    // Sent at every session start, whether or not an immediate open was reported.
                    e.newEvent("Open").send();
                }
            }).start();
        }

        // Incremented after the check, so only the change from 0 to 1 starts the reporting thread.
        activeActivityCount++;
    }

    /**
     * On activity stop.
     * To be called for all activities; the last stopped activity closes the session.
     */
    @KitLocateInterface
    public static synchronized void onActivityStop(final Context context)
    {
        activeActivityCount--;

        if (activeActivityCount == 0) {
            // Activity ended - user now inactive
            final Date sessionEndTime = new Date(sessionStartTime.getTime());

            new Thread(new Runnable() {
                @Override
                public final void run() {
                    PrefsStore prefs = new PrefsStore(context);

                    prefs.recordSession(sessionEndTime);

                    KLRequestedLocation.stopRunningLocations();
                }
            }).start();
        }
    }

    /**
     * Checks if the app is active.
     *
     * @return true, if at least one activity is started
     */
    @KitLocateInterface
    public static synchronized boolean isApplicationActive() {
        // Reads the counter under the same lock that the start and stop methods use.
        return activeActivityCount > 0;
    }

    /**
     * Checks if the screen is off.
     */
    @KitLocateInterface
    public static boolean isScreenOff(Context context, boolean considerKeyguardLocked) {
        return ScreenReceiver.isScreenOffState(context, considerKeyguardLocked);
    }
}
