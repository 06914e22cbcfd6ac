/*
 * Runs background location iterations in an Android service, one at a time. onStartCommand starts
 * a thread that checks the persisted LOCATION_SERVICE_ACTIVE flag and takes the single
 * runSemaphore permit. It then starts runIteration on a second thread. runIteration requests
 * network, GPS or helper updates and waits on lock objects, which the relay callback or stop()
 * wakes. It then reads a location, passes it to LocationRequestHandler, sets the next alarm and
 * calls finish, which returns the permit and may stop the service. The static start, stop, restart
 * and schedule methods change the flag and the alarm under SyncState.stateSemaphore and
 * runSemaphore, so none of them overlaps a running iteration.
 */
package com.kl.kitlocate.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.shared.KLConstants;

import java.util.concurrent.Semaphore;

import unnamed.IterationParams;
import unnamed.LocationCallback;
import unnamed.LocationController;
import unnamed.LocationListenerHelper;
import unnamed.LocationProviderState;
import unnamed.LocationRelay;
import unnamed.LocationRequestHandler;
import unnamed.LocationResult;
import unnamed.LocationSession;
import unnamed.LocationTrigger;
import unnamed.AppLogger;
import unnamed.PrefsStore;
import unnamed.ResultFactory;
import unnamed.SyncState;
import unnamed.WakeLockTask;
import unnamed.LocateHelper;
import unnamed.IntervalUtils;
import unnamed.DeviceIdProvider;
import unnamed.MotionDetectorManager;

@KitLocateInterface
public class KLLocationService
        extends Service {
    /**
     * stop() calls notifyAll on this together with the other wait monitors.
     */
    public static final Object stopMonitor = new Object();
    /**
     * Holds one permit. A started iteration keeps it from onStartCommand until finish(..., true).
     * start, stop, restart and schedule take it briefly, so they wait until any running iteration
     * has finished.
     */
    public static final Semaphore runSemaphore = new Semaphore(1);
    /**
     * Holds one permit, so requestLocationUpdates and removeLocationUpdates never register and
     * unregister listeners at the same time.
     */
    public static Semaphore updatesSemaphore = new Semaphore(1);
    private static final String THREAD_NAME = KLLocationService.class.getSimpleName() + ": ";
    /**
     * Set in onCreate and by the start thread, and cleared in onDestroy. stop() uses it to finish
     * a service that is still alive.
     */
    private static KLLocationService instance = null;
    /**
     * finish sets this to true just before stopSelf. When onDestroy finds it false, the system
     * destroyed the service, and onDestroy schedules a restart.
     */
    private static boolean stoppedBySelf = false;
    /**
     * True while an iteration thread holds runSemaphore. It is volatile because worker threads
     * write it and onDestroy reads it on the main thread.
     */
    private static volatile boolean runHeld = false;
    private static final Object gpsWaitLock = new Object();
    private static final Object stopWaitLock = new Object();
    private static final Object locationWaitLock = new Object();
    /**
     * Listener registered with LocationManager for both network and GPS. Its callback ends the
     * waits in runIteration early, but only once the cache has both a fix time and an update time
     * above zero, so an update that did not fill the cache leaves the wait running.
     */
    public LocationRelay locationRelay = new LocationRelay(this, new LocationCallback() {
        @Override
        public void onLocation(Location location) {
            if ((LocationController.getInstance().getCache().getLastFixTime() > 0L) && (LocationController.getInstance().getCache().getLastUpdateTime() > 0L)) {
                notifyWaiters();
            }
        }

        private void notifyWaiters() {
            synchronized (gpsWaitLock) {
                gpsWaitLock.notifyAll();
            }
            synchronized (locationWaitLock) {
                locationWaitLock.notifyAll();
            }
        }
    });
    /**
     * Created by prepareSession for each run and released by finish one second later. Null between
     * runs.
     */
    private WakeLockTask wakeLockTask = null;
    private Runnable iterationRunnable = new Runnable() {
        public void run() {
            KLLocationService.this.runIteration();
        }
    };
    private final IBinder binder = new Binder() {
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    public static KLLocationService getInstance() {
        return instance;
    }

    @KitLocateInterface
    public int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            public void run() {
                boolean started = false;
                KLLocationService.instance = KLLocationService.this;

                // Sets iterationSemaphore to zero permits, so anyone waiting on it blocks until
                // this run's iteration or finish releases it.
                SyncState.iterationSemaphore.drainPermits();

                boolean acquire = false;

                Bundle extras = intent != null ? intent.getExtras() : null;
                // setAlarm sets ACQUIRE to true for short delays. That start then waits for the
                // permit instead of being dropped while another run holds it.
                if ((extras != null) && (extras.containsKey("ACQUIRE"))) {
                    acquire = extras.getBoolean("ACQUIRE");
                }
                boolean masterRun = false;
                PrefsStore prefs = new PrefsStore(KLLocationService.this);
                if (!isActive(prefs)) {
                    // Stops the service without releasing runSemaphore, because this start never
                    // took the permit.
                    finish(true, false);
                } else {
                    // Does not block: a start without ACQUIRE gives up at once if another run
                    // holds the permit.
                    masterRun = runSemaphore.tryAcquire();

                    if ((isActive(prefs)) && (!masterRun) && (acquire)) {
                        try {
                            runSemaphore.acquire();
                            masterRun = true;
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // Checks the flag again after a wait that may have been long, because stop()
                    // may have cleared it in the meantime.
                    if (isActive(prefs)) {
                        if ((!masterRun) && (acquire)) {
                            try {
                                runSemaphore.acquire();
                                masterRun = true;
                            } catch (InterruptedException ignored) {
                            }
                        }
                        if (masterRun) {
                            LocateHelper.showForegroundNotification(KLLocationService.this);

                            // Stores the uptime at which this run began.
                            prefs.setLong(KLConstants.LAST_ALARM_TIME, LocateHelper.uptime());

                            KLLocationService.this.wakeLockTask = LocateHelper.prepareSession(KLLocationService.this, prefs, KLLocationService.this.wakeLockTask, "Service", acquire);
                            // Checks the flag again after prepareSession, so a stop that arrived
                            // during setup starts no iteration.
                            if (isActive(prefs)) {
                                KLLocationService.stoppedBySelf = false;
                                // Set before the thread starts, so that if the service is
                                // destroyed mid-iteration, onDestroy returns the permit.
                                KLLocationService.runHeld = true;

                                new Thread(KLLocationService.this.iterationRunnable, KLLocationService.THREAD_NAME).start();
                                started = true;
                            }
                        }
                    }
                    // The permit was taken but no iteration started, so finish releases it here;
                    // otherwise every later start would wait on it forever.
                    if ((masterRun) && (!started)) {
                        KLLocationService.this.finish(true, true);
                    }
                }
            }
        }).start();

        return 1;
    }

    @KitLocateInterface
    public void onCreate() {
        instance = this;
    }

    @KitLocateInterface
    public void onDestroy() {
        instance = null;
        PrefsStore prefs = new PrefsStore(this);
        // The service was destroyed without finish stopping it, so the run permit is returned
        // here if an iteration still holds it. The release must come first, since start and stop
        // below both acquire it.
        if (!stoppedBySelf) {
            if (runHeld) {
                runHeld = false;
                runSemaphore.release();
            }
            // The restart happens only when the service is still flagged active. It passes
            // locked=false so start takes stateSemaphore itself, and stopFirst clears any leftover
            // state before scheduling.
            if (isActive(prefs)) {
                prefs.logEvent("WARN_MAIN_SERVICE_DOWN", "", KLConstants.MAIN_SERVICE_DOWN_EVENT);

                start(this, IntervalUtils.getRestartInterval(prefs), true, true, "Reactivate after destroy", false);
            }
        }
    }

    @KitLocateInterface
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Unless the caller already holds stateSemaphore (locked=true), takes it, optionally calls
     * stop, then waits on runSemaphore so it cannot overlap an iteration. If the service is not
     * active and is registered in the manifest, it sets the flag and schedules. Example: with
     * delay 0 and no motion handoff, scheduleInternal reaches setAlarm with delay 0, which is at
     * most 2000, so the service is started directly with ACQUIRE. Its start thread then blocks
     * until start releases runSemaphore below.
     */
    public static void start(Context context, long delay, boolean stopFirst, boolean skipMotionCheck, String reason, boolean locked) {
        if (reason != null) {
            AppLogger.log(context, "Background location services start, reason: " + reason);
        }
        PrefsStore prefs = new PrefsStore(context);
        if (!locked) {
            try {
                SyncState.stateSemaphore.acquire();
            } catch (InterruptedException ignored) {
            }
        }
        if (stopFirst) {
            stop(context, false, null);
        }
        try {
            runSemaphore.acquire();
        } catch (InterruptedException ignored) {
        }
        if ((!isServiceActive(prefs, true)) &&
                (LocateHelper.checkServiceRegistered(context, KLLocationService.class, KLConstants.permLocationServiceState, "PER_LOCATION_SERVICE"))) {
            prefs.setBoolean(KLConstants.LOCATION_SERVICE_ACTIVE, true);

            scheduleInternal(context, delay, skipMotionCheck, true, false);
        }
        runSemaphore.release();
        if (!locked) {
            SyncState.stateSemaphore.release();
        }
    }

    /**
     * Clears the active flag first, wakes every monitor so a waiting iteration returns early, and
     * cancels the alarm. It then blocks on runSemaphore until any running iteration has called
     * finish. Only then does it stop the live instance, passing releaseRun=false because stop
     * holds the permit itself. With lock=true it also takes stateSemaphore and resets the interval
     * state.
     */
    public static void stop(Context context, boolean lock, String reason) {
        if (reason != null) {
            AppLogger.log(context, "Background location services stopped, reason: " + reason);
        }
        PrefsStore prefs = new PrefsStore(context);
        if (lock) {
            try {
                SyncState.stateSemaphore.acquire();
            } catch (InterruptedException ignored) {
            }
        }
        KLAccelerometerService.startInBackground(context, false);
        prefs.setBoolean(KLConstants.LOCATION_SERVICE_ACTIVE, false);
        // Wakes any thread waiting on the semaphore object's own monitor, which is separate from
        // its permits.
        synchronized (runSemaphore) {
            runSemaphore.notifyAll();
        }
        synchronized (locationWaitLock) {
            locationWaitLock.notifyAll();
        }
        synchronized (stopMonitor) {
            stopMonitor.notifyAll();
        }
        synchronized (gpsWaitLock) {
            gpsWaitLock.notifyAll();
        }
        synchronized (stopWaitLock) {
            stopWaitLock.notifyAll();
        }
        // Called with schedule=false, so it only cancels the pending alarm.
        setAlarm(context, false, 0L);
        try {
            runSemaphore.acquire();
        } catch (InterruptedException ignored) {
        }
        if (lock) {
            IntervalUtils.reset(prefs);
        }
        if (instance != null) {
            try {
                instance.finish(true, false);
            } catch (Throwable e) {
                LocateHelper.logError(context, "193", e);
            }
        }
        runSemaphore.release();
        if (lock) {
            SyncState.stateSemaphore.release();
        }
    }

    /**
     * With lock=true it holds runSemaphore around scheduling. If that acquire is interrupted,
     * nothing is scheduled and false is returned. Otherwise it returns the scheduleInternal
     * result: STOP_AFTER_SCHEDULE when active, true when not.
     */
    public static boolean schedule(Context context, long delay, boolean skipMotionCheck, boolean stopAccelerometer, boolean enforceMinimum, boolean lock) {
        boolean result = false;
        try {
            boolean masterRun = false;
            if (lock) {
                runSemaphore.acquire();
                masterRun = true;
            }
            result = scheduleInternal(context, delay, skipMotionCheck, stopAccelerometer, enforceMinimum);
            if (masterRun) {
                runSemaphore.release();
            }
        } catch (InterruptedException ignored) {
        }
        return result;
    }

    /**
     * Works under updatesSemaphore. It unregisters the relay, releases the device hold, removes
     * the helper's updates and clears both request flags. A failure in the first two steps is
     * logged and does not prevent the later steps.
     */
    public void removeLocationUpdates(LocationListenerHelper helper) {
        updatesSemaphore.acquireUninterruptibly();
        try {
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService("location");
            if (locationManager != null) {
                locationManager.removeUpdates(this.locationRelay);
            }
        } catch (Throwable e) {
            LocateHelper.logError(this, "184", e);
        }
        try {
            // This release matches the acquire that requestLocationUpdates makes when it starts
            // network updates.
            DeviceIdProvider.getInstance().release(this, 5000L);
        } catch (Throwable e) {
            LocateHelper.logError(this, "519", e);
        }
        if (helper != null) {
            helper.removeUpdates();
        }
        PrefsStore prefs = new PrefsStore(this);

        // runIteration reads these flags after requesting updates, so they are reset here to avoid
        // stale values on the next run.
        prefs.setBoolean(KLConstants.NETWORK_UPDATES_ON, false);

        prefs.setBoolean(KLConstants.UPDATES_REQUESTED, false);
        updatesSemaphore.release();
    }

    /**
     * locked=true means the caller already holds stateSemaphore. Otherwise the flag is read under
     * that semaphore. If the acquire is interrupted, the result is false.
     */
    public static boolean isServiceActive(PrefsStore prefs, boolean locked) {
        boolean result = false;
        try {
            boolean acquired = false;
            if (!locked) {
                SyncState.stateSemaphore.acquire();
                acquired = true;
            }
            result = prefs.getBoolean(KLConstants.LOCATION_SERVICE_ACTIVE);
            if (acquired) {
                SyncState.stateSemaphore.release();
            }
        } catch (InterruptedException ignored) {
        }
        return result;
    }

    /**
     * Reads without stateSemaphore. start and stop hold it while they wait for runSemaphore, so an
     * iteration thread that tried to take it while holding runSemaphore would deadlock.
     */
    private boolean isActive(PrefsStore prefs) {
        return isServiceActive(prefs, true);
    }

    // Starts network and GPS updates and returns how long to wait for a fix, or -1 if none was started.
    public long requestLocationUpdates(LocationListenerHelper helper) {
        long result = -1;
        updatesSemaphore.acquireUninterruptibly();
        PrefsStore prefs = new PrefsStore(this);
        boolean fineAllowed = LocateHelper.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION", KLConstants.permFineLocationState, "ACCESS_FINE_LOCATION");
        boolean coarseAllowed = LocateHelper.checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION", KLConstants.permCoarseLocationState, "ACCESS_COARSE_LOCATION");
        boolean gpsOn = false;
        boolean networkOn = false;
        // Records whether the cache was valid before any new updates arrive. The helper decision
        // below depends on it.
        boolean cacheValid = LocationController.getInstance().getCache().isCacheValid();
        boolean wakeLockAcquired = false;

        LocationController.getInstance().getCache().getThreshold();

        LocationController.getInstance().getCache().getAge();

        // Clears the source flags so that only the sources started in this call are reported as
        // on.
        prefs.clear(KLConstants.UPDATES_REQUESTED);

        prefs.clear(KLConstants.NETWORK_UPDATES_ON);

        prefs.clear(KLConstants.HELPER_UPDATES_ON);

        prefs.clear(KLConstants.GPS_UPDATES_ON);

        LocationSession session = new LocationSession();
        boolean networkReady = false;
        // Needs at least one location permission. Without one, no source starts and the result
        // stays -1.
        if ((fineAllowed) || (coarseAllowed)) {
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService("location");
            // Network updates need the coarse permission, the network provider enabled and
            // connectivity available.
            if ((coarseAllowed) &&
                    (locationManager != null) &&
                    (locationManager.isProviderEnabled("network")) &&
                    (LocationProviderState.isNetworkAvailable(this))) {
                // networkReady below is true only when both this hold and the network request
                // succeeded.
                wakeLockAcquired = DeviceIdProvider.getInstance().acquire(this, 5000L, false, true, "LocationService");
                try {
                    // A minimum time of 0 and a distance of 0 deliver every update, on the main
                    // looper.
                    locationManager.requestLocationUpdates("network", 0L, 0.0F, this.locationRelay, getMainLooper());
                    networkOn = true;

                    prefs.setBoolean(KLConstants.NETWORK_UPDATES_ON, true);
                } catch (Throwable e) {
                    LocateHelper.logError(this, "187", e);
                }
                networkReady = (networkOn) && (wakeLockAcquired);
            }
            // GPS also needs the fine permission and the policy check in shouldUseGps.
            if ((fineAllowed) &&
                    (locationManager != null) &&
                    (locationManager.isProviderEnabled("gps")) &&
                    (LocationProviderState.isGpsAvailable(this)) && (shouldUseGps(prefs))) {
                try {
                    locationManager.requestLocationUpdates("gps", 0L, 0.0F, this.locationRelay, getMainLooper());

                    prefs.setBoolean(KLConstants.GPS_UPDATES_ON, true);

                    gpsOn = true;

                    prefs.logEvent("FORCE_GPS", "LocationService", KLConstants.FORCE_GPS_EVENT);
                } catch (Throwable e) {
                    LocateHelper.logError(this, "188", e);
                }
            }
        }
        if (helper != null) {

            // The helper is used only when it is enabled in prefs and one of these is true: no
            // platform source started, network is not ready while a critical area is set, or the
            // cache was invalid at the start. Example: GPS on, network failed, no critical area
            // and a valid cache gives false, so the helper is not used.
            boolean useHelper = (prefs.isEnabled(KLConstants.USE_LOCATION_HELPER)) && (((!gpsOn) && (!networkOn)) || ((!networkReady) && (IterationParams.hasCriticalArea(prefs))) || (!cacheValid));
            if (useHelper) {
                helper.requestUpdates(gpsOn, this.locationRelay);

                prefs.setBoolean(KLConstants.HELPER_UPDATES_ON, true);
            }
        }
        // The wait time comes from GPS_WAIT_TIME when GPS started, otherwise from
        // NETWORK_WAIT_TIME. A helper running alone leaves the result at -1.
        if (gpsOn) {
            session.update(this, true);

            result = prefs.getLong(KLConstants.GPS_WAIT_TIME);
        } else if (networkOn) {
            result = prefs.getLong(KLConstants.NETWORK_WAIT_TIME);
        }
        if ((IterationParams.hasLongerLocationWindow(prefs)) && (result > 0L)) {
            // The shift doubles the wait: 20000 ms becomes 40000 ms. Zero and -1 are left
            // unchanged.
            result <<= 1;
        }
        updatesSemaphore.release();

        return result;
    }

    /**
     * Under stateSemaphore, if the service is active: stops the current run and its alarm, then
     * sets the flag back to true so a later start command is accepted. Acquiring and then
     * releasing runSemaphore waits until no run holds the permit. No alarm is set here.
     */
    public static void restart(Context context, String reason) {
        PrefsStore prefs = new PrefsStore(context);
        try {
            SyncState.stateSemaphore.acquire();
            if (isServiceActive(prefs, true)) {
                stop(context, false, null);

                prefs.setBoolean(KLConstants.LOCATION_SERVICE_ACTIVE, true);
                try {
                    runSemaphore.acquire();
                    runSemaphore.release();
                } catch (InterruptedException ignored) {
                }
            }
            SyncState.stateSemaphore.release();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Runs on the thread started from onStartCommand while holding runSemaphore. Every path ends
     * in finish(..., true), which returns that permit.
     */
    private void runIteration() {
        PrefsStore prefs = new PrefsStore(this);

        boolean keepScheduling = true;

        KLAccelerometerService.startInBackground(this, false);
        KLLocationValue value = null;
        // When the feature is inactive, the whole location step is skipped, but the run still goes
        // through finish.
        if (LocateHelper.isFeatureActive(prefs)) {
            if (isActive(prefs)) {
                long now = LocateHelper.now();
                if (prefs.isEnabled(KLConstants.QUICK_LOCATION_ENABLED)) {
                    long maxAge = prefs.getLong(KLConstants.QUICK_LOCATION_MAX_AGE);

                    // The third argument is the cutoff time now minus QUICK_LOCATION_MAX_AGE. With
                    // a maximum age of 60000 ms, the cutoff is one minute before now.
                    value = LocationController.getInstance().getLocation(this, true, now - maxAge, false, null, LocationTrigger.LOCATION_QUICK);
                }
                // Live updates are requested only when the quick path returned nothing.
                if (value == null) {
                    boolean gotSignal = false;
                    if (isActive(prefs)) {
                        try {
                            if (IterationParams.hasLongerActivityRecognitionWindow(prefs)) {
                                MotionDetectorManager.getInstance().start(this);
                            }
                        } catch (Throwable e) {
                            LocateHelper.recordError(prefs, "n99", e);
                        }
                        LocationListenerHelper helper = null;
                        if (LocateHelper.checkGooglePlayServices(this)) {
                            helper = new LocationListenerHelper(this);
                        }
                        long waitTime = requestLocationUpdates(helper);

                        // Reads the flags that requestLocationUpdates wrote, not its return value,
                        // so a run in which only the helper started skips waiting altogether.
                        boolean netSourcesOn = prefs.getBoolean(KLConstants.NETWORK_UPDATES_ON);

                        boolean gpsSourcesOn = prefs.getBoolean(KLConstants.GPS_UPDATES_ON);
                        if ((netSourcesOn) || (gpsSourcesOn)) {
                            boolean timeout = false;

                            prefs.setLong(KLConstants.CURRENT_WAIT_TIME, waitTime);
                            // gotSignal means a wait was started, not that a fix arrived. The wait
                            // ends early when the relay callback or stop() calls notifyAll.
                            if (waitTime > 0L) {
                                gotSignal = true;
                                synchronized (locationWaitLock) {
                                    try {
                                        locationWaitLock.wait(waitTime);
                                    } catch (InterruptedException e) {
                                        // An interrupt counts as a timeout, which skips the second
                                        // GPS wait below.
                                        timeout = true;
                                    }
                                }
                            }
                            // With only GPS on and no usable cached location, wait once more
                            if ((!timeout) && (!netSourcesOn) && (gpsSourcesOn) && (!LocationController.getInstance().getCache().isCacheValid())) {
                                // Stores the total wait budget: a wait time of 30000 ms is stored
                                // as 60000 ms.
                                prefs.setLong(KLConstants.CURRENT_WAIT_TIME, waitTime + waitTime);
                                if (waitTime > 0L) {
                                    synchronized (gpsWaitLock) {
                                        try {
                                            gpsWaitLock.wait(waitTime);
                                        } catch (InterruptedException ignored) {
                                        }
                                    }
                                }
                            }
                        }
                        // Runs whether or not any source started, so no listener or hold outlives
                        // this iteration.
                        removeLocationUpdates(helper);
                    }

                    if ((gotSignal) && (isActive(prefs))) {
                        // An extra wait from the iteration params, which stop() can also cut
                        // short.
                        long waitTime = IterationParams.getSavedTime(prefs);
                        if (waitTime > 0L) {
                            synchronized (locationWaitLock) {
                                try {
                                    locationWaitLock.wait(waitTime);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                    }
                    if ((gotSignal) && (isActive(prefs))) {
                        // Takes the current time as the reference. The factory turns a null value
                        // into an empty KLLocationValue, so the result is never left null by the
                        // factory.
                        value = LocationController.getInstance().getLocation(this, true, now, true, new ResultFactory() {
                            @Override
                            public LocationResult create(Context context, KLLocationValue locationValue) {
                                KLLocationValue result = locationValue != null ? locationValue : new KLLocationValue();

                                return new LocationResult(true, result);
                            }
                        }, LocationTrigger.LOCATION_INTERVAL);

                        // As a last resort, an empty value is used, so the request handler below
                        // always gets a non-null value on this path.
                        if ((!KLLocationValue.isLocationFound(value)) && (value == null)) {
                            LocateHelper.logError(this, "458", null);
                            value = new KLLocationValue();
                        }
                    }
                }
            }
            // Signals that the location step is over before the result is handed on; finish
            // releases it again.
            SyncState.iterationSemaphore.release();
            if (isActive(prefs)) {
                keepScheduling = LocationRequestHandler.requestLocation(this, prefs, false, true, value);
            }
        }
        if (isActive(prefs)) {
            // When the handler wants to keep going, the stopService argument is the scheduleNext
            // result (STOP_AFTER_SCHEDULE). Example: with that pref false, the alarm is set and
            // the service keeps running. In every case the run permit is released.
            finish(keepScheduling ? scheduleNext(IntervalUtils.getNextInterval(prefs)) : true, true);
        } else {
            finish(true, true);
        }
    }

    /**
     * Releases the wake lock after one second and removes the foreground state. When asked, it
     * marks the stop as its own before calling stopSelf, so onDestroy does not restart the
     * service. releaseRun must be true only for a caller that holds runSemaphore.
     */
    private void finish(boolean stopService, boolean releaseRun) {
        try {
            if (this.wakeLockTask != null) {
                this.wakeLockTask.releaseLater(this, 1000L);
                this.wakeLockTask = null;
            }
        } catch (Throwable e) {
            LocateHelper.logError(this, "182", e);
        }
        SyncState.iterationSemaphore.release();

        LocateHelper.stopForegroundService(this);
        if (stopService) {
            stoppedBySelf = true;
            stopSelf();
        }
        if (releaseRun) {
            runHeld = false;
            runSemaphore.release();
        }
    }

    /**
     * GPS is used only when GPS_USE_ENABLED is set; the saved GpsUse policy then makes the
     * decision.
     */
    private boolean shouldUseGps(PrefsStore prefs) {
        boolean result;
        if (prefs.isEnabled(KLConstants.GPS_USE_ENABLED)) {
            result = KLLocation.GpsUse.load(prefs).shouldUseGps(this);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * First cancels any pending alarm that matches the same request code and intent, then stores
     * the current uptime. With schedule=false it does nothing more. A delay above 2000 ms sets an
     * alarm at uptime plus delay. A shorter delay starts the service at once with ACQUIRE, so that
     * start waits for the permit. Example: 1500 ms gives an immediate start, and 60000 ms gives an
     * alarm one minute ahead.
     */
    private static void setAlarm(Context context, boolean schedule, long delay) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, new Intent(context, KLLocationService.class), PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService("alarm");
        if (alarmManager != null) {
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                LocateHelper.logError(context, "520", e);
            }
            PrefsStore prefs = new PrefsStore(context);

            long now = LocateHelper.uptime();

            prefs.setLong(KLConstants.LAST_ALARM_TIME, now);
            if (schedule) {
                prefs.setLong(KLConstants.ALARM_INTERVAL, delay);
                if (delay > 2000L) {
                    int alarmType = prefs.getInt(KLConstants.ALARM_TYPE);
                    // ELAPSED_REALTIME does not wake the device. ALARM_TYPE 1, or 2 when wakeup
                    // alarms are allowed, selects ELAPSED_REALTIME_WAKEUP.
                    if ((alarmType != 1) && ((alarmType != 2) || (!IterationParams.hasCriticalArea(prefs)))) {
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME, now + delay, pendingIntent);
                    } else {
                        prefs.logEvent("ALARM_RTC_WAKELOCK", "LOCATION", KLConstants.ALARM_RTC_WAKELOCK_LOG);


                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay + now, pendingIntent);
                    }
                } else {
                    // Zero permits means that anyone waiting on the iteration blocks until the new
                    // run releases it.
                    SyncState.iterationSemaphore.drainPermits();
                    Intent startIntent = new Intent(context, KLLocationService.class);
                    startIntent.putExtra("ACQUIRE", true);
                    context.startService(startIntent);
                }
            }
        }
    }

    private boolean scheduleNext(long delay) {
        return scheduleInternal(this, delay, false, true, true);
    }

    /**
     * Does nothing and returns true when the service is inactive. Example: with enforceMinimum, a
     * delay of 5000 ms becomes 15000 ms, which always takes the alarm path. If the speed trigger
     * holds and the accelerometer service starts, result becomes false, so setAlarm only cancels.
     * The return value is then replaced by STOP_AFTER_SCHEDULE.
     */
    private static boolean scheduleInternal(Context context, long delay, boolean skipMotionCheck, boolean stopAccelerometer, boolean enforceMinimum) {
        boolean result = true;
        PrefsStore prefs = new PrefsStore(context);

        if (isServiceActive(prefs, true)) {
            if (enforceMinimum) {
                delay = Math.max(delay, 15000L);
            }
            // The short-circuit means the accelerometer start is tried only when the motion check
            // is not skipped and the speed trigger check passes.
            if ((!skipMotionCheck) &&
                    (LocateHelper.checkSpeedTrigger(context, prefs, true)) &&
                    (KLAccelerometerService.start(context, delay))) {
                result = false;
            }
            if ((result) && (stopAccelerometer)) {
                KLAccelerometerService.startInBackground(context, false);
            }
            setAlarm(context, result, delay);

            result = prefs.getBoolean(KLConstants.STOP_AFTER_SCHEDULE);
        }
        return result;
    }
}
