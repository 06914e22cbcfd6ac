/*
 * Watches the accelerometer in sessions to decide when to stop waiting and hand work to
 * KLLocationService. start sets the settingNotifyFlag running flag and calls scheduleAlarm, whose
 * alarm or direct start reaches onStartCommand. onStartCommand takes
 * KLLocationService.runSemaphore and calls startSensing, which resets the session, registers the
 * listener and starts a watchdog thread. Motion from detectMotion and a watchdog timeout end in
 * stopSensing through restart. A long still period calls acquireLocation, which requests a
 * location and then restarts or begins a new session. The static instance, active and alarmSet
 * fields carry state between these calls and the service's lifetime.
 */
package com.kl.kitlocate.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.util.concurrent.Semaphore;

import unnamed.IntervalUtils;
import unnamed.IterationParams;
import unnamed.LocateHelper;
import unnamed.LocationController;
import unnamed.LocationRequestHandler;
import unnamed.LocationResult;
import unnamed.LocationTrigger;
import unnamed.PrefsStore;
import unnamed.ResultFactory;
import unnamed.ScreenReceiver;
import unnamed.TimeUtils;
import unnamed.WakeLockTask;

/**
 * The service for working with the accelerometer sensors.
 */
@KitLocateInterface
public class KLAccelerometerService extends Service implements SensorEventListener {
    /**
     * Set by startSensing and cleared in onDestroy. The static helpers unregisterSensor and
     * stopSensing reach the live listener through it and skip that work when it is null.
     */
    private static KLAccelerometerService instance = null;
    private static String logTag = KLAccelerometerService.class.getSimpleName() + ": ";
    /**
     * Static so that the static stopSensing can switch sensing off. detectMotion ignores readings
     * while it is false, and the watchdog treats false like motion.
     */
    private static boolean active = true;
    /**
     * Holds the result of the scheduleAlarm call in stopSensing and is reset to false by
     * startSensing. onDestroy tears the session down only while it is false.
     */
    private static boolean alarmSet = false;
    /**
     * Previous reading for each axis. It is the baseline for the next delta and the fallback for
     * an axis missing from an event.
     */
    private float lastX, lastY, lastZ;
    private final Object lock = new Object();
    private boolean hasLastReading = false;
    /**
     * Non-motion readings in this session. It is raised on every such reading and compared with
     * maxSamples before acquireLocation can run.
     */
    private int sampleCount = 0;
    /**
     * now() at the start of the session. Idle is declared once now() minus this value exceeds
     * timeoutMillis, or if the result is negative.
     */
    private long startTime = 0;
    private boolean idleDetected = false;
    /**
     * These defaults apply only until startSensing loads the real values from prefs.
     */
    private long timeoutMillis = 10000;
    private float minDelta = 0.5f;
    private float movementThreshold = 1.0f;
    private int maxSamples = 30;
    /**
     * Unfiltered sum of the axis changes in the latest reading. The watchdog reads it to judge
     * whether the device stayed still.
     */
    private float lastDelta = 0;
    /**
     * Readings handled while active in this session; the watchdog compares it with
     * watchdogMinSensorEvents.
     */
    private int sensorEventCount = 0;
    private SensorManager sensorManager = null;
    private WakeLockTask wakeLock = null;
    /**
     * Plain Binder whose onTransact only delegates to the default, so binding gives no extra
     * operations.
     */
    private final IBinder binder = new Binder() {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    /**
     * Lets one onSensorChanged call work at a time; an event that finds the permit taken is
     * dropped. startSensing resets it to exactly one permit.
     */
    private Semaphore sensorPermit = new Semaphore(1);
    /**
     * Taken by the first motion result in detectMotion or by acquireLocation; a caller that fails
     * tryAcquire does nothing. startSensing releases it for the next session.
     */
    private Semaphore resultPermit = new Semaphore(1);
    /**
     * Set by detectMotion and by stopSensing so that the waiting watchdog can end early.
     */
    private boolean motionDetected = false;
    /**
     * Raised under lock for each new watchdog. An older watchdog that wakes and sees a different
     * value exits without acting.
     */
    private volatile int watchdogSession = 0;

    /**
     * Does all its work on a new thread and returns at once. START_STICKY lets the system recreate
     * the service, which can deliver a null intent; the null checks below allow for that.
     */
    @Override
    @KitLocateInterface
    public int onStartCommand(final Intent intent, int flags, int startId) {

        Thread t = new Thread(new Runnable() {
            public void run() {

                final PrefsStore prefs = new PrefsStore(KLAccelerometerService.this);
                boolean stopIfNoMonitoring = false;

                if (intent != null) {
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        if (b.containsKey("ACQUIRE")) {
                            // The ACQUIRE extra is set only by scheduleAlarm's short-interval
                            // path. When true, this thread waits for runSemaphore instead of
                            // giving up, and startSensing skips its recent-location check.
                            stopIfNoMonitoring = b.getBoolean("ACQUIRE");
                        }
                    }
                }

                if (LocateHelper.isFeatureActive(prefs)) {
                    // When the running flag is already cleared, the thread ends without starting
                    // or stopping anything.
                    if (isRunning(prefs)) {
                        // Non-blocking try. If another holder has runSemaphore and ACQUIRE is
                        // false, no session starts and restart(true, false) hands over to the
                        // location service instead.
                        boolean smLock = KLLocationService.runSemaphore.tryAcquire();

                        if (stopIfNoMonitoring && !smLock) {
                            try {
                                // If this wait is interrupted, smLock stays false and the code
                                // takes the restart path below.
                                KLLocationService.runSemaphore.acquire();
                                smLock = true;
                            } catch (InterruptedException ex) {
                            }
                        }

                        // Both checks are repeated because the feature or running state may change
                        // while the thread waits for the semaphore.
                        if (LocateHelper.isFeatureActive(prefs)) {
                            if (isRunning(prefs)) {
                                if (smLock) {
                                    startSensing(prefs, stopIfNoMonitoring);
                                }
                                else {
                                    restart(true, false);
                                }
                            }
                        } else {
                            restart(true, false);
                        }

                        // startSensing returns after registering the listener and starting the
                        // watchdog, so the semaphore covers only session setup, not the whole
                        // session.
                        if (smLock) {
                            KLLocationService.runSemaphore.release();
                        }
                    }
                } else {
                    restart(true, false);
                }
            }
        });

        t.start();
        return START_STICKY;
    }


    @Override
    @KitLocateInterface
    public void onDestroy() {
        PrefsStore prefs = new PrefsStore(this);
        // Cleared before unregistering, so any reading still delivered is ignored by
        // onSensorChanged and detectMotion.
        active = false;
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
        this.sensorManager = null;

        // When stopSensing scheduled no follow-up, the session is torn down here. The running flag
        // and index are cleared. The watchdog is woken, and the background location service
        // restarts if it is still enabled.
        if (!alarmSet) {
            // Once the flag is cleared, isRunning is false, so later onStartCommand threads and
            // stopSensing calls leave the session alone.
            prefs.setBoolean(KLConstants.settingNotifyFlag, false);
            prefs.setInt(KLConstants.settingIndexFive, 0);

            synchronized (lock) {
                lock.notifyAll();
            }

            prefs.reportEvent("WARN_IDLE_SERVICE_DOWN", "", KLConstants.IDLE_SERVICE_DOWN_EVENT);

            // The call passes the current interval from IntervalUtils to KLLocationService.start.
            if (KLLocationService.isServiceActive(prefs, false)) {
                KLLocationService.start(this, IntervalUtils.getInterval(prefs), true,
                        true, null, false);
            }
        }

        if (this.wakeLock != null) {
            // The lock is handed to releaseLater with 5000 and the field is cleared, so the next
            // startSensing passes null to prepareSession.
            this.wakeLock.releaseLater(this, 5000);
            this.wakeLock = null;
        }

        // After this, unregisterSensor and stopSensing no longer reach this listener.
        instance = null;
        super.onDestroy();
    }

    @Override
    @KitLocateInterface
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    @KitLocateInterface
    public void onSensorChanged(SensorEvent event) {
        // A failed tryAcquire means another call is still working or a threaded action still holds
        // the permit, and this event is discarded.
        if (this.sensorPermit.tryAcquire()) {
            boolean release = true;
            final PrefsStore prefs = new PrefsStore(this);

            // When the location service is inactive, restart(false, false) runs. stopSensing then
            // cancels the alarm, clears the running state and does not schedule location.
            if (KLLocationService.isServiceActive(prefs, false)) {
                if (active) {
                    this.sensorEventCount++;

                    // An axis absent from the event keeps its previous value, so it adds no change
                    // to the deltas.
                    float x = this.lastX;
                    if (event.values.length > 0) {
                        x = event.values[0];
                    }

                    float y = this.lastY;
                    if (event.values.length > 1) {
                        y = event.values[1];
                    }

                    float z = this.lastZ;
                    if (event.values.length > 2) {
                        z = event.values[2];
                    }

                    // On motion, restart(true, false) leads stopSensing to clear the running
                    // state, schedule KLLocationService with delay 0 and stop this service.
                    if (detectMotion(prefs, x, y, z)) {
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                restart(true, false);
                            }
                        });

                        // With accelerometerThreadedActions the restart runs on a new thread and
                        // sensorPermit stays held. Otherwise it runs inline and the permit is
                        // released at the end.
                        if (prefs.isEnabled(KLConstants.accelerometerThreadedActions)) {
                            t.start();
                            release = false;
                        } else {
                            t.run();
                        }
                    } else {
                        if (!this.idleDetected) {
                            long duration = LocateHelper.now() - this.startTime;
                            // A negative duration, meaning now() went below startTime, is treated
                            // as idle so the session cannot wait forever.
                            if (duration < 0) {
                                this.idleDetected = true;
                            } else {
                                if (duration > this.timeoutMillis) {
                                    this.idleDetected = true;
                                }
                            }
                        }

                        // The counter rises on every non-motion reading before the idle test. With
                        // maxSamples 30 and timeoutMillis 10000, nothing happens before the 31st
                        // such reading and 10 s of session time. After that every further still
                        // reading qualifies, but only a call that gets resultPermit in
                        // acquireLocation goes further.
                        if ((++this.sampleCount > this.maxSamples) && this.idleDetected) {
                            // Stores the current now() value under settingWakeCount before the
                            // request starts.
                            prefs.setLong(KLConstants.settingWakeCount, LocateHelper.now());

                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    acquireLocation(prefs, true);
                                }
                            });

                            if (prefs.isEnabled(KLConstants.accelerometerThreadedActions)) {
                                t.start();
                                release = false;
                            } else {
                                t.run();
                            }
                        }
                    }
                }
            } else {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        restart(false, false);
                    }
                });

                if (prefs.isEnabled(KLConstants.accelerometerThreadedActions)) {
                    t.start();
                    release = false;
                } else {
                    t.run();
                }
            }

            if (release) {
                this.sensorPermit.release();
            }
        }
    }

    /**
     * Checks if accelerometer is allowed to start session.
     *
     * @return true if accelerometer is allowed to start session, false otherwise.
     */
    public static boolean isAccelerometerAllowed(Context context, PrefsStore prefs) {
        // Starts as true, so the accelerometer is always allowed when
        // accelerometerScreenStateCheck is off.
        boolean minion = true;

        if (prefs.isEnabled(KLConstants.accelerometerScreenStateCheck)) {
            // With accelerometerScreenStateCheck, permission is kept apart for screen off and screen on.
            // The watchdog in startSensing clears the matching flag.
            minion = ScreenReceiver.isScreenOffState(context, true) ? prefs.getBoolean(KLConstants.settingAccelerometerAllowedScreenOff) : prefs.getBoolean(KLConstants.settingAccelerometerAllowedScreenOn);
        }

        return minion;
    }

    /**
     * Returns false and schedules nothing when checkServiceRegistered fails. Otherwise it returns
     * true whatever scheduleAlarm does.
     */
    public static boolean start(Context context, long timeoutMillis) {
        boolean result = true;

        if (LocateHelper.checkServiceRegistered(context, KLAccelerometerService.class, KLConstants.permAccelerometerServiceState, "PER_ACCELEROMETER_SERVICE")) {
            PrefsStore prefs = new PrefsStore(context);
            // Set before scheduling so that the onStartCommand thread this leads to passes its
            // isRunning check.
            prefs.setBoolean(KLConstants.settingNotifyFlag, true);

            // For example, with rangeFlagFifteen off this is 0, so scheduleAlarm starts the
            // service at once with ACQUIRE.
            long millis = getIntervalMillis(prefs, timeoutMillis);

            scheduleAlarm(context, true, millis);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Schedule monitoring alarms.
     */
    public static boolean scheduleAlarm(Context context, boolean value, long timeoutMillis) {
        // Cancels any alarm for the same service PendingIntent (request code 1) first, so each
        // call replaces the previous alarm.
        Intent intent = new Intent(context, KLAccelerometerService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);

        boolean result = false;
        PrefsStore prefs = new PrefsStore(context);
        long uptime = LocateHelper.uptime();

        if (value) {
            result = true;

            // Save the wake interval in the settings
            prefs.setLong(KLConstants.settingLastWakeInterval, timeoutMillis);
            // Save the time the alarm is due
            prefs.setLong(KLConstants.settingLastEventTime, uptime + timeoutMillis);

            // At 2000 ms or less no alarm is set: the service is started now with ACQUIRE, and
            // false is returned. For example, 15000 sets an alarm for uptime plus 15000 and
            // returns true, while 0 or 1500 starts at once.
            if (timeoutMillis > 2000) {
                int wakeLockMode = prefs.getInt(KLConstants.accelerometerWakeLockMode);

                // Mode 1 always uses a waking alarm, and mode 2 does so only when hasAvoidIdle
                // holds. Any other mode uses ELAPSED_REALTIME, which AlarmManager delivers only
                // once the device is awake.
                if ((wakeLockMode == 1)
                        || ((wakeLockMode == 2) && IterationParams.hasAvoidIdle(prefs))) {
                    prefs.reportEvent("ALARM_RTC_WAKELOCK", "ACCELEROMETER", KLConstants.ALARM_RTC_WAKELOCK_LOG);
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, uptime + timeoutMillis, pendingIntent);
                } else {
                    am.set(AlarmManager.ELAPSED_REALTIME, uptime + timeoutMillis, pendingIntent);
                }
            } else {
                result = false;
                intent = new Intent(context, KLAccelerometerService.class);
                intent.putExtra("ACQUIRE", true);
                context.startService(intent);
            }
        } else {
            // Only the cancel above happens; the interval settings are left as they were, and true
            // is returned.
            result = true;
        }

        return result;
    }

    /**
     * settingNotifyFlag is the running flag. start sets it, and the unsynced stopSensing path and
     * onDestroy clear it.
     */
    public static boolean isRunning(PrefsStore prefs) {
        return prefs.getBoolean(KLConstants.settingNotifyFlag);
    }

    /**
     * Runs stopSensing on a new thread with startLocation false. With sync true the alarm is
     * rescheduled; with sync false the running state is cleared. If the session is not running, it
     * only wakes the watchdog.
     */
    public static void startInBackground(final Context context, final boolean sync) {
        Thread t = new Thread(new Runnable() {
            public final void run() {
                stopSensing(context, false, sync, IntervalUtils.getInterval(new PrefsStore(context)));
            }
        });

        t.start();
    }

    /**
     * Returns the instance of this service.
     *
     * @return instance of this service.
     */
    public static KLAccelerometerService getInstance() {
        return instance;
    }

    @Override
    @KitLocateInterface
    public IBinder onBind(Intent paramIntent) {
        return this.binder;
    }

    /**
     * Instance of this service.
     *
     * @param accelerometerService the instance of this service.
     */
    private static void setInstance(KLAccelerometerService accelerometerService) {
        instance = accelerometerService;
    }

    /**
     * Stops sensing and this service.
     *
     * @param withSemaphore whether the location service is started afterwards.
     * @param isSpeedTriggered whether the accelerometer alarm is scheduled again.
     */
    private void restart(boolean withSemaphore, boolean isSpeedTriggered) {
        // The foreground state is dropped before the session is stopped. withSemaphore becomes
        // stopSensing's startLocation and isSpeedTriggered becomes its sync argument.
        LocateHelper.stopForegroundService(this);
        stopSensing(this, withSemaphore, isSpeedTriggered, IntervalUtils.getInterval(new PrefsStore(this)));
    }

    private static void unregisterSensor() {
        if (getInstance() != null) {
            if (getInstance().sensorManager != null) {
                getInstance().sensorManager.unregisterListener(getInstance());
            }
        }
    }

    /**
     * With rangeFlagFifteen, the interval has a floor of 15000: 5000 gives 15000, and 20000 stays
     * 20000. Without the flag the result is 0, which scheduleAlarm turns into an immediate start.
     */
    private static long getIntervalMillis(PrefsStore prefs, long timeoutMillis) {
        if (prefs.isEnabled(KLConstants.rangeFlagFifteen)) {
            return Math.max(timeoutMillis, 15000);
        } else {
            return 0;
        }
    }

    /**
     * static synchronized, so calls from service threads, the watchdog and startInBackground run
     * one at a time.
     */
    private static synchronized void stopSensing(Context context, boolean startLocation, boolean sync, long timeoutMillis) {
        try {
            PrefsStore prefs = new PrefsStore(context);

            if (getInstance() != null) {
                // Wakes the watchdog with motionDetected set, so it exits unless its still-device
                // case applies.
                getInstance().motionDetected = true;

                synchronized (getInstance().lock) {
                    getInstance().lock.notifyAll();
                }
            }

            if (isRunning(prefs)) {
                // Set before unregistering, so readings already in flight stop counting.
                active = false;

                unregisterSensor();

                if (sync) {
                    // alarmSet ends up false only when the interval is 2000 ms or less. In that
                    // case scheduleAlarm has already restarted the service with ACQUIRE.
                    alarmSet = scheduleAlarm(context, true, (getIntervalMillis(prefs, timeoutMillis)));
                } else {
                    // scheduleAlarm with value false cancels the alarm and returns true, so
                    // alarmSet is true on this path.
                    alarmSet = scheduleAlarm(context, false, 0);

                    prefs.setBoolean(KLConstants.settingNotifyFlag, false);
                    prefs.setInt(KLConstants.settingIndexFive, 0);
                }

                if (startLocation) {
                    // The delay of 0 schedules the location service immediately after this session
                    // ends.
                    KLLocationService.schedule(context, 0, true, false, false, false);
                }

                Intent intent = new Intent(context, KLAccelerometerService.class);
                // Stopping the service leads to onDestroy, which finishes the cleanup according to
                // alarmSet.
                context.stopService(intent);
            }
        } catch (Throwable t) {
            LocateHelper.logError(context, "480", t);
        }
    }

    private void startSensing(final PrefsStore prefs, boolean validateLocation) {
        // Draining and then releasing leaves exactly one permit, even if a threaded action from
        // the last session still held it.
        this.sensorPermit.drainPermits();
        this.sensorPermit.release();

        // With rangeFlagFifteen the idle timeout is the session setting; otherwise it is the
        // general interval from IntervalUtils.
        if (prefs.isEnabled(KLConstants.rangeFlagFifteen)) {
            LocateHelper.updateForegroundNotification(this, true);
            this.timeoutMillis = prefs.getLong(KLConstants.accelerometerSessionTimeout);
        } else {
            LocateHelper.updateForegroundNotification(this, false);
            this.timeoutMillis = IntervalUtils.getInterval(prefs);
        }

        this.minDelta = prefs.getFloat(KLConstants.accelerometerMinDelta);
        this.movementThreshold = prefs.getFloat(KLConstants.accelerometerMovementThreshold);
        this.maxSamples = prefs.getInt(KLConstants.accelerometerMaxSamples);
        this.startTime = LocateHelper.now();
        this.sampleCount = 0;
        this.idleDetected = false;
        // Stays false until stopSensing records the scheduling result, so a destroy before that
        // tears the session down.
        alarmSet = false;
        this.lastX = 0;
        this.lastY = 0;
        this.lastZ = 0;
        this.lastDelta = 0;
        this.sensorEventCount = 0;

        // Stores the current uptime() value under settingLastWakeTime.
        prefs.setLong(KLConstants.settingLastWakeTime, LocateHelper.uptime());

        // Published before the sensor is registered, so stopSensing can reach this session from
        // the first reading on.
        setInstance(this);
        this.wakeLock = LocateHelper.prepareSession(this, prefs, this.wakeLock, "AccService", false);

        boolean minion = false;

        // On a normal start, a location no older than accelerometerLocationMaxAge ends the session at
        // once and starts location. It counts when nothing is stored, or when compareLocations
        // ranks it above the stored location.
        if (!validateLocation) {
            final long now = this.startTime;
            // The third argument is the start time minus accelerometerLocationMaxAge. For example,
            // with a max age of 60000 it is startTime - 60000.
            KLLocationValue locationValue = LocationController.getInstance().getLocation(this, false, now - prefs.getLong(KLConstants.accelerometerLocationMaxAge), false, new ResultFactory() {
                @Override
                public LocationResult create(Context context, KLLocationValue locationValue) {
                    LocationResult result = null;

                    if (KLLocationValue.isLocationFound(locationValue)) {
                        KLLocationValue lastLocation = prefs.getStoredLocation(3001L, null);
                        if (KLLocationValue.isLocationFound(lastLocation)) {
                            if (TimeUtils.compareLocations(context, locationValue, lastLocation, true, true) > 0) {
                                prefs.reportEvent("ACCELEROMETER_LOCATION", "1", KLConstants.ACCELEROMETER_LOCATION_LOG);
                                result = new LocationResult(false, locationValue);
                            }
                        } else {
                            prefs.reportEvent("ACCELEROMETER_LOCATION", "0", KLConstants.ACCELEROMETER_LOCATION_LOG);
                            result = new LocationResult(false, locationValue);
                        }
                    }

                    return result;
                }
            }, LocationTrigger.ACCELEROMETER);

            minion = KLLocationValue.isLocationFound(locationValue);
        }

        // A suitable location ends the session through restart(true, false) without registering
        // the sensor.
        if (minion) {
            restart(true, false);
        } else {
            active = true;
            this.hasLastReading = false;

            // Drops any earlier registration so this listener is registered once per session.
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this);
            }
            this.sensorManager = null;

            // Gives resultPermit back so this session can produce one motion or location result.
            this.resultPermit.release();
            this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

            Sensor accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            int sensorReportRate = prefs.getInt(KLConstants.accelerometerSensorReportRate);
            // A negative setting falls back to SENSOR_DELAY_NORMAL.
            if (sensorReportRate < 0) {
                sensorReportRate = SensorManager.SENSOR_DELAY_NORMAL;
            }

            this.sensorManager.registerListener(this, accelerometer, sensorReportRate);

            // Watchdog thread: restarts after two one-minute waits unless it is stopped earlier.
            this.motionDetected = false;
            final int session;
            synchronized (this.lock) {
                // Raising the counter and calling notifyAll wakes any watchdog from an earlier
                // session, which then sees the mismatch and exits.
                session = ++this.watchdogSession;
                this.lock.notifyAll();
            }

            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean screenOffState;
                    boolean prev;

                    try {
                        // Each wait ends after 60000 ms or on notifyAll. Motion or a stopped
                        // session ends the loop, with one exception. If accelerometerScreenStateCheck is on,
                        // more than watchdogMinSensorEvents events arrived and the last delta stayed
                        // at or below watchdogMotionDelta, the loop goes on. In that case, if the
                        // screen state did not change during the wait, the permission flag for
                        // that state is cleared. Finishing the second pass restarts with location.
                        for (int i = 0; i < 2; i++) {
                            // The screen state is taken before each wait so that a change during
                            // the wait can be detected afterwards.
                            prev = ScreenReceiver.isScreenOffState(KLAccelerometerService.this, true);
                            synchronized (KLAccelerometerService.this.lock) {
                                KLAccelerometerService.this.lock.wait(60000);
                            }

                            // A newer startSensing has taken over, so this watchdog leaves without
                            // touching flags or restarting.
                            if (session != KLAccelerometerService.this.watchdogSession) {
                                break;
                            }

                            if (KLAccelerometerService.this.motionDetected || !KLAccelerometerService.active) {
                                if (!(prefs.isEnabled(KLConstants.accelerometerScreenStateCheck) && (KLAccelerometerService.this.sensorEventCount > prefs.getInt(KLConstants.watchdogMinSensorEvents)) && (KLAccelerometerService.this.lastDelta <= prefs.getFloat(KLConstants.watchdogMotionDelta)))) {
                                    break;
                                }

                                screenOffState = ScreenReceiver.isScreenOffState(KLAccelerometerService.this, true);

                                if (prev == screenOffState) {
                                    if (screenOffState) {
                                        prefs.setBoolean(KLConstants.settingAccelerometerAllowedScreenOff, false);
                                    } else {
                                        prefs.setBoolean(KLConstants.settingAccelerometerAllowedScreenOn, false);
                                    }
                                } else {
                                    break;
                                }
                            }

                            // Reaching the end of the second pass, after about two minutes without
                            // a break, calls retryRestart. This ends the session and schedules the
                            // location service.
                            if (i == 1) {
                                retryRestart();
                            }
                        }
                    } catch (InterruptedException ex) {
                    }
                }
            });
            t.start();
        }
    }

    /**
     * The first reading only stores a baseline. A raw delta sum above watchdogMotionDelta wakes the
     * watchdog. A motion result needs the per-axis changes of at least minDelta to add up to more
     * than movementThreshold. For example, with minDelta 0.5 and threshold 1.0, deltas 0.4, 0.6
     * and 0.7 drop the 0.4 and give 1.3, which counts. Only the caller that takes resultPermit
     * returns true, and it sets active false.
     */
    private boolean detectMotion(PrefsStore prefs, float x, float y, float z) {
        boolean result = false;

        if (active) {
            if (!this.hasLastReading) {
                this.lastX = x;
                this.lastY = y;
                this.lastZ = z;
                this.hasLastReading = true;
            } else {
                float deltaX = Math.abs(this.lastX - x);
                float deltaY = Math.abs(this.lastY - y);
                float deltaZ = Math.abs(this.lastZ - z);

                this.lastDelta = deltaX + deltaY + deltaZ;

                if (this.lastDelta > prefs.getFloat(KLConstants.watchdogMotionDelta)) {
                    this.motionDetected = true;

                    synchronized (this.lock) {
                        this.lock.notifyAll();
                    }
                }

                if (deltaX < this.minDelta) {
                    deltaX = 0;
                }
                if (deltaY < this.minDelta) {
                    deltaY = 0;
                }
                if (deltaZ < this.minDelta) {
                    deltaZ = 0;
                }

                // The baseline moves with every reading, so deltas compare consecutive readings,
                // not the first one in the session.
                this.lastX = x;
                this.lastY = y;
                this.lastZ = z;

                if (deltaX + deltaY + deltaZ > this.movementThreshold) {
                    if (this.resultPermit.tryAcquire()) {
                        result = true;
                        active = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Runs only for the caller that gets resultPermit; any other caller returns without effect.
     * strictPurpose is passed through to requestLocation.
     */
    private void acquireLocation(final PrefsStore prefs, final boolean strictPurpose) {
        if (this.resultPermit.tryAcquire()) {
            // If requestLocation returns false, restart(false, false) stops without scheduling
            // location and clears the running state.
            if (LocationRequestHandler.requestLocation(this, prefs, strictPurpose, true, new KLLocationValue(this))) {

                boolean success = false;

                // When the speed trigger holds and rangeFlagFifteen is on, restart(false, true)
                // reschedules the accelerometer alarm. Without that flag, startSensing begins a
                // new session in this same service.
                if (LocateHelper.checkSpeedTrigger(prefs.getContext(), prefs, false)) {
                    success = true;

                    if (prefs.isEnabled(KLConstants.rangeFlagFifteen)) {
                        restart(false, true);
                    } else {
                        startSensing(prefs, false);
                    }
                }

                // When the speed trigger fails, restart(true, false) clears the running state and
                // schedules the location service.
                if (!success) {
                    restart(true, false);
                }
            } else {
                restart(false, false);
            }
        }
    }

    /**
     * Called by the watchdog when its second wait completes; it has the same effect as
     * restart(true, false).
     */
    private void retryRestart() {
        restart(true, false);
    }
}
