/*
 * Runs from its own alarm. It loads the master/slave state from prefs and checks whether the
 * master's package has a running process. If it has, the service schedules itself again in 30 s
 * with an incremented counter until RESCUE_COUNTER_LIMIT is reached, then launches the master
 * through the engine. If no process is running, it launches the master at once. Every alarm uses
 * the same request code and FLAG_CANCEL_CURRENT, so a new schedule replaces the pending one.
 */
package com.kl.kitlocate.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;

import java.util.Random;

import unnamed.ExtraParameters;
import unnamed.IterationParams;
import unnamed.MasterSlaveReceiver;
import unnamed.MasterSlaveState;
import unnamed.PrefsStore;
import unnamed.WakeLockTask;
import unnamed.LocateHelper;

@KitLocateInterface
public class KLRescueService
        extends Service {
    private final IBinder binder = new RescueBinder();

    @KitLocateInterface
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final PrefsStore prefs = new PrefsStore(this);

        // Created on the main thread before the worker starts, and released with no delay when the
        // worker ends.
        final WakeLockTask wakeLockTask = new WakeLockTask(this, "RESCUE_SERVICE", true, KLConstants.RESCUE_WAKE_LOCK);

        new Thread() {
            public void run() {
                MasterSlaveState state = MasterSlaveState.load(prefs);
                if ((state != null) && (state.getMaster() != null)) {
                    ExtraParameters parameters = state.getMaster();
                    if (KLRescueService.this.isProcessRunning(parameters)) {
                        // Retry later until the counter reaches the configured limit
                        Bundle extras = intent != null ? intent.getExtras() : null;
                        // Example: the first alarm carries 0, so the counter here is 1. With a
                        // limit of 3, the runs with counters 1 and 2 reschedule and the run with 3
                        // launches. A negative limit never launches while the process is running.
                        int counter = (extras != null ? extras.getInt("counter", 0) : 0) + 1;

                        int counterLimit = prefs.getInt(KLConstants.RESCUE_COUNTER_LIMIT);
                        if ((counterLimit >= 0) && (counter >= counterLimit)) {
                            MasterSlaveReceiver.getInstance().getEngine().launch(KLRescueService.this, prefs, parameters);
                        } else {
                            KLRescueService.scheduleWithCounter(KLRescueService.this, 30000L, counter);
                        }
                    } else {
                        MasterSlaveReceiver.getInstance().getEngine().launch(KLRescueService.this, prefs, parameters);
                    }
                }
                wakeLockTask.releaseLater(KLRescueService.this, 0L);
                KLRescueService.this.stopSelf();
            }
        }.start();
        return 1;
    }

    private boolean isProcessRunning(ExtraParameters parameters) {
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        boolean running = false;
        // Looks for an exact match between the process name and the master's package name.
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.processName.equals(parameters.getPackageName())) {
                running = true;
                break;
            }
        }
        return running;
    }

    public static void schedule(Context context, PrefsStore prefs) {
        // The delay is the base (the result waiting time, or 30000 when params are missing) plus
        // RESCUE_DELAY plus a random remainder below RESCUE_RANDOM_DELAY. Example: 30000 + 60000
        // with a random range of 10000 fires between 90000 and 99999 ms. The counter starts at 0.
        scheduleWithCounter(context, getBaseDelay(prefs.getIterationParams(IterationParams.FeatureType.FEATURE_MANAGER)) + prefs.getLong(KLConstants.RESCUE_DELAY) + Math.abs(new Random().nextLong()) % prefs.getLong(KLConstants.RESCUE_RANDOM_DELAY), 0);
    }

    private static void scheduleWithCounter(Context context, long delay, int counter) {
        Intent intent = new Intent(context, KLRescueService.class);
        intent.putExtra("counter", counter);

        setAlarm(context, delay, intent);
    }

    /**
     * Intent equality ignores extras, so this PendingIntent matches whatever alarm was scheduled,
     * whatever counter it carried.
     */
    public static void cancel(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService("alarm");

        PendingIntent boot = PendingIntent.getService(context, 51882733, new Intent(context, KLRescueService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        if (boot != null) {
            manager.cancel(boot);
        }
    }

    private static void setAlarm(Context context, long delay, Intent intent) {
        AlarmManager manager = (AlarmManager) context.getSystemService("alarm");
        if (manager != null) {
            PendingIntent boot = PendingIntent.getService(context, 51882733, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (boot != null) {
                PrefsStore prefs = new PrefsStore(context);
                long uptime = LocateHelper.uptime();

                int locationAlarmType = prefs.getInt(KLConstants.ALARM_TYPE);
                // Same alarm type rule as the location service: type 1, or type 2 while a critical
                // area is set, uses a wakeup alarm. Any other type uses ELAPSED_REALTIME.
                if ((locationAlarmType == 1) || ((locationAlarmType == 2) && (IterationParams.hasCriticalArea(prefs)))) {
                    new PrefsStore(context).logEvent("ALARM_RTC_WAKELOCK", "RESCUE", KLConstants.ALARM_RTC_WAKELOCK_LOG);

                    manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, uptime + delay, boot);
                } else {
                    manager.set(AlarmManager.ELAPSED_REALTIME, uptime + delay, boot);
                }
            }
        }
    }

    private static long getBaseDelay(IterationParams params) {
        return params == null ? 30000L : params.getResultWaitingTime();
    }

    @KitLocateInterface
    public void onDestroy() {
    }

    @KitLocateInterface
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    class RescueBinder
            extends Binder {
        private RescueBinder() {
        }
    }
}
