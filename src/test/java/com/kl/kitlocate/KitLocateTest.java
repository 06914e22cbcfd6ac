/*
 * Runs the app's start under Robolectric, then drives the SDK through its public calls against a
 * stub server and checks what it stores, broadcasts, schedules and reports. setUp waits until the
 * start's own SDK calls have settled, and tearDown stops the location loop and fails the test on
 * any exception raised on other threads. runLoop and deliverUntilFound stand in for Android: they
 * idle the main looper, start the services the SDK asks for, hand fixes to registered listeners
 * and fire the next alarm. The stub server's device and geofence tables and Callbacks.reported are
 * static, so they are cleared before each test or in a finally block.
 */
package com.kl.kitlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.class_interface.KLPlace;
import com.kl.kitlocate.class_interface.KLPlacesHistory;
import com.kl.kitlocate.location.interfaces.KLLocationFoundInterface;
import com.kl.kitlocate.notification.KLLocalNotification;
import com.kl.kitlocate.services.KLAccelerometerService;
import com.kl.kitlocate.services.KLGcmIntentService;
import com.kl.kitlocate.services.KLLocationService;
import com.kl.kitlocate.services.KLRescueService;

import com.kl.kitlocate.interfaces.KLApplication;
import com.kl.kitlocate.interfaces.KLGeneralUtilities;
import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.interfaces.KLMotionDetection;
import com.kl.kitlocate.interfaces.KLStatistics;
import com.kl.kitlocate.interfaces.KitLocate;
import com.kl.kitlocate.shared.KLConstants;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;
import com.kl.kitlocate.utilities.interfaces.KLPushRequestResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.TestServer;
import ro.lorvinix.app.net.request.LoginRequest;
import ro.lorvinix.app.services.KitLocateCallbackClassService;
import server.Account;
import server.KitLocateApi;
import server.StubServer;
import unnamed.CallbackNotifier;
import unnamed.DrivingDetection2;
import unnamed.EventTracker;
import unnamed.ExtraAck;
import unnamed.ExtraBaseObject;
import unnamed.ExtraBasic;
import unnamed.ExtraParameters;
import unnamed.GeofenceFeature;
import unnamed.IterationParams;
import unnamed.LocateHelper;
import unnamed.LocationService;
import unnamed.MasterSlaveReceiver;
import unnamed.MasterSlaveState;
import unnamed.ParkingDetection;
import unnamed.PrefsStore;
import unnamed.SyncState;
import unnamed.TriStateOption;

/**
 * The SDK as the app's start (LorviNix.onCreate) sets it up, and its jobs behind the key check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KitLocateTest.InstalledApp.class)
public class KitLocateTest {

    /**
     * The app as Android installs it: the permissions its manifest asks for (target API 22) are
     * granted before it starts.
     */
    public static class InstalledApp extends LorviNix {
        /**
         * Grants every permission the manifest requests, read through PackageManager with
         * GET_PERMISSIONS, before super.onCreate, so the SDK calls made during the app's start
         * already see them granted.
         */
        @Override
        public void onCreate() {
            try {
                shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                // Looking up the app's own package should not fail here; if it does, the start
                // cannot be set up, so the test fails at once instead of running without
                // permissions.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /**
     * The Robolectric application, which is an InstalledApp instance; every test passes it to the
     * SDK as the context.
     */
    private Application app;
    /**
     * Reads and writes the same stored settings that the SDK uses, so tests can arrange state and
     * check results.
     */
    private PrefsStore prefs;
    /**
     * Filled by the default handler set in setUp from whichever thread failed, so adds happen
     * under the list's own lock; tearDown fails the test if it is not empty.
     */
    private final List<Throwable> uncaught = new ArrayList<Throwable>();
    /**
     * Saved so tearDown can put the handler back and later tests run with their usual one.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        // The same application object that InstalledApp.onCreate ran in, so the start's settings
        // are already in the store.
        app = RuntimeEnvironment.getApplication();
        // These static tables outlive a test, so they are cleared before the next test reads
        // devices or reported callbacks.
        KitLocateApi.DEVICES.clear();
        Callbacks.reported.clear();
        prefs = new PrefsStore(app);
        // Kept before it is replaced, for tearDown.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler covers threads that have none of their own, such as the SDK's
        // workers, so their failures are recorded instead of only printed.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                synchronized (uncaught) {
                    uncaught.add(e);
                }
            }
        });
        // The SDK calls of the app's start have run: init, settings, geofencing and its sync.
        await(() -> initResult() != null && SyncState.satelliteLock.availablePermits() == 1 && SyncState.receiverLock.availablePermits() == 1
                && GeofenceFeature.getInstance().readEnabled(prefs) && prefs.hasValue(KLConstants.SYNC_GEOFENCE)
                && prefs.hasValue(KLConstants.GPS_USE) && prefs.hasValue(KLConstants.WIFI_OPEN) && prefs.getString(KLConstants.callbackClassName) != null);
        // Called after the wait above, so the start's own calls have finished before this value is
        // set.
        EventTracker.delay(10000);
    }

    @After
    public void tearDown() {
        // The loop a test started stops with it, its running pass ended, so no pass of it takes
        // the fixes of a later test.
        KLLocationService.stop(app, true, null);
        // Restored before the assertion below, so a failing test still leaves the previous handler
        // in place.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // Lists every exception collected during the test in the message.
        assertTrue("exceptions on SDK threads: " + uncaught, uncaught.isEmpty());
    }

    /**
     * Polls the condition every 20 ms for up to 10 s of wall-clock time; an exception thrown by
     * the condition ends the wait and fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the clock, so one that already holds returns at once
        // without any sleep.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The state a granted init leaves, written through the SDK's store: started, key granted and
     * a user id from the server.
     */
    private void grantInit() {
        // Together these writes give the settings a granted init would leave, so a test can use
        // the loop without a server round for the key.
        prefs.putBoolean(KLConstants.settingFlagIota, true);
        prefs.putString(KLConstants.settingAuthToken, "123e4567-e89b-12d3-a456-426614174000");
        prefs.putString(KLConstants.settingStringListOne, app.getPackageName());
        prefs.putTriState(KLConstants.settingPolicyTau, TriStateOption.TRUE);
        prefs.putTriState(KLConstants.settingPolicyMu, TriStateOption.TRUE);
        // The same user id that tests pass when they look up the stub server's device record for
        // this device.
        prefs.put(KLConstants.settingUserId, "user-1");
    }

    /**
     * Builds a network-provider fix at the given coordinates with 20 m accuracy; callers set its
     * time before each delivery.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        return location;
    }

    /**
     * True once no iteration runs, no broadcast waits and the last master/slave round has ended.
     */
    private static boolean idle() {
        // getCurrentRequest throws IndexOutOfBoundsException when the dispatcher holds no request,
        // so getting a value back means a master/slave round is still open.
        try {
            MasterSlaveReceiver.getInstance().getDispatcher().getCurrentRequest();
            // A pending request means a round is in progress, so the loop is not idle.
            return false;
        } catch (IndexOutOfBoundsException e) {
            // Also requires that the run semaphore's single permit is free, so no iteration holds
            // it, and that the main looper has nothing due.
            return KLLocationService.runSemaphore.availablePermits() == 1 && shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    /**
     * Runs the loop as Android would until done holds and the loop is idle: starts the services
     * asked for, answers location requests with the fix, and fires the next alarm when nothing
     * else runs.
     */
    private void runLoop(Location fix, Callable<Boolean> done) throws Exception {
        // Delegates with no extra per-round work.
        runLoop(fix, null, done);
    }

    /**
     * As above, running each round first what else the device senses.
     */
    @SuppressWarnings("unchecked")
    private void runLoop(Location fix, Runnable eachRound, Callable<Boolean> done) throws Exception {
        // Each pass does at most one of three things, in order: start a requested service, deliver
        // a fix, or, once idle, check done and fire an alarm.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A 30 s wall-clock limit, longer than await's, because a loop may need several alarms and
        // rounds.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs posted tasks first, since they may start services or register location
            // listeners that this pass then handles.
            shadowOf(Looper.getMainLooper()).idle();
            // Runs every pass before anything else, so simulated sensors or another app act before
            // services start or fixes arrive.
            if (eachRound != null) {
                eachRound.run();
            }
            // getNextStartedService takes the intent off the queue, so each start is handled once.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                // Creates the service named by the intent's component class and sends it a start
                // command with flags 0 and start id 1, as Android would after startService.
                Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started).create().startCommand(0, 1);
            } else if (!shadowOf(locationManager).getLocationUpdateListeners().isEmpty()) {
                // Sets the fix's time to now on each delivery, so a fix delivered again carries
                // the current time rather than that of its first delivery.
                fix.setTime(System.currentTimeMillis());
                shadowOf(locationManager).simulateLocation(fix);
            } else if (idle()) {
                // A broadcast just handed to a receiver thread may still start a round.
                Thread.sleep(100);
                // Checks done only after the loop was idle twice, 100 ms apart, so assertions
                // after runLoop do not race a round that is still running.
                if (idle() && done.call()) {
                    return;
                }
                // Fires the earliest scheduled alarm to move the loop on; with no alarm, passes
                // repeat until something changes or the time runs out.
                if (alarms.peekNextScheduledAlarm() != null) {
                    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                }
            }
            // Gives the SDK's threads time to act between passes.
            Thread.sleep(20);
        }
    }

    @Test
    public void loopReportsEnteringAndLeavingAServerGeofenceToTheAppsServer() throws Exception {
        // Starts the stub server that the app and SDK talk to in this test.
        StubServer server = TestServer.start();
        // Adds two geofence rows for the same shop, alike except for the type cell, which is "1"
        // in one and "2" in the other.
        for (String type : new String[] {"1", "2"}) {
            JsonArray row = new JsonArray();
            for (String cell : new String[] {"geo-" + type, "shop-7", "44.4268", "26.1025", type, "100", "-1", "-1", "-1", "-1", "-1", "1", "1", "-1", "-1", "", ""}) {
                row.add(cell);
            }
            // GEOFENCES is static, so the finally block below empties it for later tests.
            KitLocateApi.GEOFENCES.add(row);
        }
        Account account = new Account();
        account.email = "geo@example.ro";
        account.password = "secret1";
        // The account the login below signs in with.
        server.accounts.add(account);
        // Without an enabled network provider, the loop's location requests could not be answered
        // by the fixes runLoop delivers.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        try {
            grantInit();
            // As the server may tune it: no quick reuse of a stored fix, fixes count for 1 s.
            prefs.storeGlobalTable(new ArrayList<ArrayList<String>>(Arrays.asList(
                    new ArrayList<String>(Arrays.asList("1200", "0")), new ArrayList<String>(Arrays.asList("1064", "1000")))), false);
            // Logs in through the app's own network client, so the stub server opens a session for
            // this account.
            LorviNix.instance.networkClient().send(new LoginRequest("geo@example.ro", "secret1"));
            // The session is where the server records the geofences the device enters and leaves.
            TestServer.waitFor(() -> session(server, account) != null);
            // After a reboot the granted SDK syncs its geofences and runs its loop.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

            // The first fix is at the geofences' centre; the loop runs until the server has been
            // told that the device entered.
            runLoop(at(44.4268, 26.1025), () -> session(server, account).geofencesEntered.contains("shop-7"));
            // Waits out the 1 s for which a fix counts, as set in the table above, so the next run
            // works from a new fix.
            Thread.sleep(1000);
            // The second fix is 0.01 degrees of latitude north, about 1.1 km away, and the loop
            // runs until the server has been told that the device left.
            runLoop(at(44.4368, 26.1025), () -> session(server, account).geofencesLeft.contains("shop-7"));
            // The next fix comes when leaving the IN geofence is to be verified, 20 s on.
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // After the exit, the next alarm is due exactly 20000 ms after the current elapsed
            // realtime.
            assertEquals(20000, alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
        } finally {
            KitLocateApi.GEOFENCES.clear();
        }
    }

    /**
     * Finds the account's session by identity, since the test holds the same Account object the
     * server stored; returns null until login has opened one.
     */
    private static StubServer.Session session(StubServer server, Account account) {
        for (StubServer.Session session : server.sessions.values()) {
            if (session.account == account) {
                return session;
            }
        }
        return null;
    }

    @Test
    public void userGeofenceIsAddedListedAndDeleted() {
        // The user geofence has an 80 m radius, type IN and user id "home"; the call returns true
        // on success.
        assertTrue(KLLocation.addGeofence(app, 44.4268f, 26.1025f, 80f, KLGeofence.Type.IN, "home"));

        ArrayList<KLGeofence> geofences = KLLocation.returnAllGeofences(app);
        // Exactly one geofence exists, which also shows that the app's start added no user
        // geofence.
        assertEquals(1, geofences.size());
        assertEquals("home", geofences.get(0).getIDUser());
        // The stored radius is compared exactly, with zero tolerance.
        assertEquals(80f, geofences.get(0).getPushRadiusInMeters(app), 0f);
        // Deleting by the user id removes the only geofence, so the list ends up empty.
        assertTrue(KLLocation.deleteGeofence(app, "home"));
        assertTrue(KLLocation.returnAllGeofences(app).isEmpty());
    }

    @Test
    public void singleLocationRequestReturnsTheDevicesLocation() throws Exception {
        // The callback may run on another thread while the test polls, so the list is one that can
        // be read while another thread adds to it.
        final List<KLLocationValue> found = new CopyOnWriteArrayList<KLLocationValue>();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        KLLocation.startSingleLocation(app, new KLLocationFoundInterface() {
            @Override
            public void foundLocation(KLLocationValue location) {
                found.add(location);
            }

            @Override
            public void noLocationFound() {
            }
        });
        // Delivers the fix until the callback has reported one location, or 10 s have passed.
        deliverUntilFound(locationManager, at(44.4268, 26.1025), found, 10000);
        // Coordinates are compared as floats within 1e-4 degrees of the delivered fix.
        assertEquals(44.4268f, found.get(0).getLatitude(), 1e-4f);
        assertEquals(26.1025f, found.get(0).getLongitude(), 1e-4f);
    }

    @Test
    public void foregroundOngoingLocationSearchesAgainAfterItIsStopped() throws Exception {
        // The ongoing search is started on top of a granted init.
        grantInit();
        final List<KLLocationValue> found = new CopyOnWriteArrayList<KLLocationValue>();
        KLLocationFoundInterface callback = new KLLocationFoundInterface() {
            @Override
            public void foundLocation(KLLocationValue location) {
                found.add(location);
            }

            @Override
            public void noLocationFound() {
            }
        };
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = at(44.4268, 26.1025);
        // The ongoing search answers only at its 6 s timeout, so a busy machine gets 20 s.
        KLLocation.startForegroundOnGoingLocation(app, callback);
        // The first search must report a location before it is stopped.
        deliverUntilFound(locationManager, fix, found, 20000);
        KLLocation.stopForegroundOnGoingLocation(app);
        // Waits until stopping has removed every location listener, so the second start cannot be
        // answered through the first one's registration.
        await(() -> shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Cleared so that the next delivery waits for a location found by the new search.
        found.clear();
        KLLocation.startForegroundOnGoingLocation(app, callback);
        // Passing here shows that a search started again after a stop still reports.
        deliverUntilFound(locationManager, fix, found, 20000);
        KLLocation.stopForegroundOnGoingLocation(app);
    }

    /**
     * Hands the fix to the registered listeners, as the device would, until a location is found
     * or the given time has passed.
     */
    private static void deliverUntilFound(LocationManager locationManager, Location fix, List<KLLocationValue> found, long millis) throws Exception {
        // A lighter form of runLoop: only the main looper and fix delivery, no services or alarms,
        // ending as soon as any location is found.
        long end = System.currentTimeMillis() + millis;
        while (found.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            if (!shadowOf(locationManager).getLocationUpdateListeners().isEmpty()) {
                fix.setTime(System.currentTimeMillis());
                shadowOf(locationManager).simulateLocation(fix);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void stillDeviceIdlesTheLoopUntilItMoves() throws Exception {
        grantInit();
        // The device stood still (speed 0) for as many rounds as the trigger threshold asks.
        prefs.put(KLConstants.speedTriggerCount, 2);
        // Robolectric's sensor manager has no accelerometer until one is added here.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Starts the loop with a 20000 interval on a granted init.
        KLLocationService.start(app, 20000, false, false, "test", false);
        // The single alarm targets the accelerometer service, not the location service, so the
        // still device watches for motion instead of taking fixes.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(KLAccelerometerService.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm queues the accelerometer service's start, which the next line takes and
        // builds.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        final KLAccelerometerService service = Robolectric.buildService(KLAccelerometerService.class, shadowOf(app).getNextStartedService()).create().get();
        // Called on the built instance with a null intent, then the test waits until it listens to
        // the accelerometer and no iteration holds the run semaphore.
        service.onStartCommand(null, 0, 1);
        final ShadowSensorManager sensorShadow = shadowOf(sensors);
        await(() -> sensorShadow.hasListener(service, accelerometer) && KLLocationService.runSemaphore.availablePermits() == 1);

        // A shake moves the loop back to locations at once.
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.8f}).build());
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3f, 2f, 9.8f}).build());
        // Waits for a queued start whose ACQUIRE extra is true.
        await(() -> shadowOf(app).peekNextStartedService() != null && shadowOf(app).peekNextStartedService().getBooleanExtra("ACQUIRE", false));
        // That start is the location service, so motion sends the loop back to taking locations.
        assertEquals(KLLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The accelerometer listener is gone and the run permit is back, so the service left
        // nothing held.
        assertFalse(sensorShadow.hasListener(service));
        assertEquals(1, KLLocationService.runSemaphore.availablePermits());
    }

    @Test
    public void rescueTakesOverTheLoopFromAMasterThatIsGone() throws Exception {
        // Starts the stub server the rescued loop may talk to.
        TestServer.start();
        grantInit();
        // This app follows another app's loop, due in 10 minutes; that app is gone.
        KLLocationService.start(app, 600000, false, true, "test", false);
        // Builds a stored master/slave state whose master is another package with no slaves.
        ExtraParameters gone = new ExtraParameters(prefs, null);
        gone.setId("com.example.gone");
        gone.setPackageName("com.example.gone");
        new MasterSlaveState(prefs, null, gone, new ArrayList<ExtraParameters>()).store(prefs);
        // Schedules the rescue that is expected to check on that master.
        KLRescueService.schedule(app, prefs);

        // The rescue's alarm comes first; no location iteration runs meanwhile.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest alarm, which is the rescue's, and the next line runs the service it
        // queued.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Robolectric.buildService(KLRescueService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until no round is open and this app's own package is the stored master.
        TestServer.waitFor(() -> idle() && MasterSlaveState.load(prefs).getMaster() != null && MasterSlaveState.load(prefs).getMaster().isOwnPackage(prefs));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(KLLocationService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // The location service's next alarm is due sooner than the 10 minutes of the follower
        // loop, so the rescue has taken the loop over.
        assertTrue(next.triggerAtTime < SystemClock.elapsedRealtime() + 600000);
    }

    /**
     * The app's callback class in these tests: records what the SDK reports.
     */
    public static class Callbacks {
        /**
         * Filled by the SDK's callbacks on its own threads and read by tests while they run, hence
         * a list that can be read during adds; setUp clears it.
         */
        static final List<String> reported = new CopyOnWriteArrayList<String>();

        /**
         * Each entry is the latitude as a float turned into text, so a fix at 44.4268 gives
         * "periodic 44.4268".
         */
        public static void gotPeriodicLocation(Context context, KLLocationValue location) {
            reported.add("periodic " + location.getLatitude());
        }

        /**
         * Records feature and state by their names, giving entries such as "DRIVING ACTIVE".
         */
        public static void onMotionStateChanged(Context context, KLMotionDetection.MotionFeature feature, KLMotionDetection.MotionState state) {
            reported.add(feature + " " + state);
        }

        /**
         * Entries of this form are what the driving and parking test waits for.
         */
        public static void parkingDetected(Context context, KLLocationValue location) {
            reported.add("parked " + location.getLatitude());
        }

        /**
         * An instance method: the places test passes a Callbacks object to getPlaces, and one
         * entry is added per place together with the history's status.
         */
        public void gotPlacesHistory(Context context, KLPlacesHistory history) {
            for (KLPlace place : history.getPlaces()) {
                reported.add(history.getStatus() + " place " + place.getLatitude());
            }
        }
    }

    /**
     * An app's callback class whose periodic location callback is declared on instances, which a
     * class named in the settings can't be called with.
     */
    public static class InstanceCallbacks {
        /**
         * Would add an entry that the test below expects never to appear.
         */
        public void gotPeriodicLocation(Context context, KLLocationValue location) {
            Callbacks.reported.add("instance periodic " + location.getLatitude());
        }
    }

    @Test
    public void callbackTheSdkCannotCallIsReportedAsFailed() throws Exception {
        // Names the class whose periodic method needs an instance.
        prefs.putString(KLConstants.callbackClassName, InstanceCallbacks.class.getName());
        // The notification is then expected to fail and be counted instead of calling the method.
        CallbackNotifier.notifyPeriodicLocation(app, new KLLocationValue(app, at(44.4268, 26.1025)));
        // A statistic named CB_FAILURES appears in the store once the failure is recorded.
        await(() -> storedStatistics(prefs).contains("CB_FAILURES"));
        // The empty list shows that the instance method was never run.
        assertTrue(Callbacks.reported.isEmpty());
    }

    @Test
    public void periodicLocationIsReportedAtItsInterval() throws Exception {
        TestServer.start();
        // Periodic callbacks are checked on a granted init, with Callbacks as the named class.
        grantInit();
        prefs.putString(KLConstants.callbackClassName, Callbacks.class.getName());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The interval is given in seconds; the next line waits until it is stored as 30000 ms.
        KLLocation.setPeriodicMinimumTimeInterval(app, 30);
        await(() -> prefs.getLong(KLConstants.PERIODIC_MINIMUM_TIME) == 30000);
        // Registers for periodic locations after the interval is stored.
        KLLocation.registerPeriodicLocation(app);

        runLoop(at(44.4268, 26.1025), () -> Callbacks.reported.contains("periodic 44.4268"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // After the report, the next alarm is due exactly 30000 ms on, the interval.
        assertEquals(30000, alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
    }

    @Test
    public void drivingThenParkingAreDetectedFromSpeedsAndReported() throws Exception {
        TestServer.start();
        grantInit();
        prefs.putString(KLConstants.callbackClassName, Callbacks.class.getName());
        // As the server may tune it: no quick reuse of a stored fix, fixes count for 1 s, the
        // accelerometer is sampled in windows of 300 ms.
        prefs.storeGlobalTable(new ArrayList<ArrayList<String>>(Arrays.asList(new ArrayList<String>(Arrays.asList("1200", "0")),
                new ArrayList<String>(Arrays.asList("1064", "1000")), new ArrayList<String>(Arrays.asList("1222", "300")))), false);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added so that the parking stage can listen to steps.
        final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A 100 m IN geofence around the spot where the car stops.
        KLLocation.addGeofence(app, 44.43f, 26.10f, 100f, KLGeofence.Type.IN, "car park");
        KLMotionDetection.registerDrivingDetection(app);
        KLMotionDetection.registerParkingDetection(app);
        // Waits until both features are stored as enabled before the loop runs.
        await(() -> DrivingDetection2.getInstance().readEnabled(prefs) && ParkingDetection.getInstance().readEnabled(prefs));

        // Driving at 72 km/h into the car park.
        Location driving = at(44.43, 26.10);
        // 20 m/s, which is 72 km/h, on every fix of the driving stage.
        driving.setSpeed(20);
        runLoop(driving, () -> Callbacks.reported.contains("DRIVING ACTIVE"));
        // Waits out the 1 s for which a fix counts, so the parked stage works from new fixes at
        // zero speed.
        Thread.sleep(1000);
        // Parked in the car park, the driver walks away: steps of 5 Hz on the accelerometer.
        final ShadowSensorManager sensorShadow = shadowOf(sensors);
        runLoop(at(44.43, 26.10), () -> {
            // Each round sends up to 100 samples, only while some listener is registered, so no
            // samples are sent once the SDK stops listening.
            for (int i = 0; i < 100 && !sensorShadow.getListeners().isEmpty(); i++) {
                // z is 9.81 plus 5 times sin(πi/2): 9.81, 14.81, 9.81, 4.81, repeating every four
                // samples.
                sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                        new float[] {0f, 0f, (float) (9.81 + 5 * Math.sin(Math.PI * i / 2))}).build());
            }
        }, () -> Callbacks.reported.contains("parked 44.43"));
        // The exact list shows that driving was reported active, then not active, then parking,
        // each once and in that order.
        assertEquals(Arrays.asList("DRIVING ACTIVE", "DRIVING NOT_ACTIVE", "parked 44.43"), Callbacks.reported);
    }

    @Test
    public void statisticsAndAppOpensAreStoredAndSent() throws Exception {
        TestServer.start();
        // Statistics are sent on a granted init for user-1.
        grantInit();
        // A user event named basket with the value "3 items".
        KLStatistics.logUserEvent(app, "basket", "3 items");
        // An activity start and stop, which the test expects to be sent as APP_OPEN and SESSION
        // records.
        KLApplication.onActivityStart(app);
        KLApplication.onActivityStop(app);

        // The opening syncs at once; the statistics go with the loop's next round.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The boot broadcast starts the loop that carries the statistics.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The stub server's record for this device, filled as the SDK sends.
        final KitLocateApi.Device device = KitLocateApi.device("user-1");
        // Runs until basket and SESSION are among the statistics sent and basket and APP_OPEN are
        // among the events sent.
        runLoop(at(44.4268, 26.1025), () -> sent(device.statistics, "Type").containsAll(Arrays.asList("basket", "SESSION"))
                && sent(device.events, "EventType").containsAll(Arrays.asList("basket", "APP_OPEN")));
        // Each once, with its value.
        assertEquals(1, Collections.frequency(sent(device.events, "EventType"), "basket"));
        assertEquals(1, Collections.frequency(sent(device.statistics, "Type"), "basket"));
        // The value is sent as a JSON array holding the single string.
        assertEquals("[\"3 items\"]", device.statistics.get(sent(device.statistics, "Type").indexOf("basket")).get("Content").toString());
    }

    /**
     * Takes one field from each record; every record must carry the field.
     */
    private static List<String> sent(List<JsonObject> records, String name) {
        List<String> names = new ArrayList<String>();
        for (JsonObject record : records) {
            names.add(record.get(name).getAsString());
        }
        return names;
    }

    @Test
    public void placesTheDeviceStayedAtAreRecognizedByTheServer() throws Exception {
        TestServer.start();
        grantInit();
        // The history window starts 1 s in the past, so it covers every fix of the loop below.
        Date start = new Date(System.currentTimeMillis() - 1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the loop until the store holds a location under the key this test polls.
        runLoop(at(44.4268, 26.1025), () -> prefs.getLocation(3001L, null) != null);

        // Asks the server for places within 50 m, from the start above to one minute ahead, with a
        // Callbacks instance receiving the result.
        new KLPlacesHistory(start, new Date(System.currentTimeMillis() + 60000)).setPlaceRadius(50).getPlaces(app, new Callbacks());
        await(() -> !Callbacks.reported.isEmpty());
        // Exactly one place, at the fix's latitude, with status SUCCESS.
        assertEquals(Arrays.asList("SUCCESS place 44.4268"), Callbacks.reported);
    }

    @Test
    public void pushRequestIsAnsweredAndTheServersPushReachesTheApp() throws Exception {
        TestServer.start();
        grantInit();
        JsonArray row = new JsonArray();
        // The last cell holds the text that the server's answer and its push should carry.
        for (String cell : new String[] {"geo-1", "shop-7", "44.4268", "26.1025", "1", "100", "-1", "-1", "-1", "-1", "-1", "1", "1", "-1", "-1", "", "Coffee: 2 for 1"}) {
            row.add(cell);
        }
        KitLocateApi.GEOFENCES.add(row);
        try {
            // Registers for push with the sender id.
            KitLocate.registerForRemotePush(app, "sender-1");
            // The token goes to the server with a sync, which brings the server's geofences and
            // configuration.
            final KitLocateApi.Device device = KitLocateApi.device("user-1");
            // Waits until the token has reached the server and the server's geofence has been
            // synced into the store.
            await(() -> device.fields.containsKey("PushToken") && KLLocation.returnGeofenceByServerID(app, "geo-1") != null);
            final List<Object> answers = new CopyOnWriteArrayList<Object>();
            // Asks for the push of the synced geofence; the answer arrives through one of the two
            // callbacks.
            KLGeneralUtilities.sendPushRequest(app, new ArrayList<KLGeofence>(Arrays.asList(KLLocation.returnGeofenceByServerID(app, "geo-1"))), new KLPushRequestResponse() {
                @Override
                public void approved(ArrayList<ArrayList<String>> results) {
                    answers.add(results);
                }

                @Override
                public void denied() {
                    answers.add("denied");
                }
            });
            await(() -> !answers.isEmpty());
            // The answer holds a first row with ACKACK and 60, then the geofence id with its text.
            assertEquals(Arrays.asList(Arrays.asList("ACKACK", "60"), Arrays.asList("geo-1", "Coffee: 2 for 1")), answers.get(0));
            // The same answer is also kept as the last push response.
            assertEquals(answers.get(0), KLGeneralUtilities.getPushRequestLastResponse(app));
            // A second request right after the first is held off for the server's wait: 60 seconds.
            Thread.sleep(200);
            // Returns null: a second request right after the first is held off, and the server
            // still holds one push.
            assertNull(KLGeneralUtilities.sendPushRequestAndGetResponse(app, new ArrayList<KLGeofence>(Arrays.asList(KLLocation.returnGeofenceByServerID(app, "geo-1")))));
            assertEquals(1, device.pushes.size());

            // The push the server sent to the token reaches the app through GCM.
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
            // Copies every field of the server's push into the extras of a push broadcast, as a
            // delivered push would arrive.
            for (Map.Entry<String, String> extra : device.pushes.get(0).entrySet()) {
                push.putExtra(extra.getKey(), extra.getValue());
            }
            app.sendBroadcast(push);
            // Lets the receivers run, which queue the service starts handled below.
            shadowOf(Looper.getMainLooper()).idle();
            Intent delivered = shadowOf(app).getNextStartedService();
            // Skips other queued starts until the push intent service's own.
            while (!KLGcmIntentService.class.getName().equals(delivered.getComponent().getClassName())) {
                delivered = shadowOf(app).getNextStartedService();
            }
            // handleIntent runs the intent service's work on the test thread, so the broadcast is
            // sent before the next line.
            Robolectric.buildIntentService(KLGcmIntentService.class, delivered).create().handleIntent();
            Intent received = null;
            // Scans every broadcast sent and keeps the last one with the SDK's push-received
            // action.
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                if (KLGeneralUtilities.getBroadcastActionPushReceived(app).equals(broadcast.getAction())) {
                    received = broadcast;
                }
            }
            assertEquals("Coffee: 2 for 1", received.getStringExtra("message"));
        } finally {
            KitLocateApi.GEOFENCES.clear();
        }
    }

    @Test
    public void localNotificationIsShown() {
        // send returns true once the notification is posted with id 7.
        assertTrue(new KLLocalNotification(app, "Your coffee is ready", android.R.drawable.ic_dialog_info)
                .setContentTitle("Shop 7").setSubText("2 for 1").setNotificationID(7).send());

        // The notification posted under id 7 shows the title and text that were set.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Shop 7", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your coffee is ready", shadowOf(shown).getContentText().toString());
        // The small icon carries the resource id that was passed in.
        assertEquals(android.R.drawable.ic_dialog_info, shown.getSmallIcon().getResId());
    }

    @Test
    public void twoAppsWithTheSdkElectOneMasterToRunTheLoop() throws Exception {
        TestServer.start();
        grantInit();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final String other = "com.example.other";
        // This app's master/slave dispatcher, into which the simulated other app's answers are put
        // directly.
        final LocationService dispatcher = MasterSlaveReceiver.getInstance().getDispatcher();
        // Index of the next broadcast to handle, kept in an array so the lambda can update it and
        // each broadcast is answered only once across rounds.
        final int[] heard = {0};
        // The other app's SDK answers this app's master/slave broadcasts as its own code does:
        // it acknowledges a request and sends its parameters (an older SDK, 4.8), then confirms
        // the state it elected alike. Its answers reach this app's dispatcher directly: the
        // acknowledgement at once, the parameters once this app's own acknowledgement is in, so
        // neither app's parameters close the round before both apps acknowledged it.
        final List<ExtraParameters> unsent = new ArrayList<ExtraParameters>();
        // Run by runLoop at the start of each round, playing the other app.
        Runnable otherApp = () -> {
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            for (; heard[0] < broadcasts.size(); heard[0]++) {
                Intent intent = broadcasts.get(heard[0]);
                // Only SDK broadcasts carry an object; any other broadcast gives null and is
                // skipped.
                ExtraBaseObject object = "com.kl.kitlocate.broadcast".equals(intent.getAction()) ? (ExtraBaseObject) intent.getSerializableExtra("app_object") : null;
                // Answers only the objects this app itself sent.
                if (object == null || !object.isOwnPackage(prefs)) {
                    continue;
                }
                // For action 1, the acknowledgement goes in at once, while the parameters wait in
                // unsent.
                if (intent.getIntExtra("app_action", 0) == 1) {
                    ExtraAck ack = new ExtraAck(prefs, object);
                    ack.setId(other);
                    dispatcher.addRequest(ack);
                    ExtraParameters parameters = new ExtraParameters(prefs, object);
                    parameters.setId(other);
                    parameters.setPackageName(other);
                    parameters.setSdkVersion("4.8");
                    unsent.add(parameters);
                } else if (intent.getIntExtra("app_action", 0) == 3) {
                    MasterSlaveState proposed = (MasterSlaveState) object;
                    MasterSlaveState state = new MasterSlaveState(prefs, new ExtraBasic(proposed.getThreadId(), proposed.getThreadBroadcastId()),
                            proposed.getMaster(), proposed.getSlaves());
                    state.setId(other);
                    dispatcher.addSession(state);
                }
            }
            // Once this app's own acknowledgement from the same origin is in the request store,
            // the oldest waiting parameters are handed to the dispatcher.
            for (ExtraAck ack : dispatcher.getRequestStore().getItems()) {
                if (ack.isOwnPackage(prefs) && !unsent.isEmpty() && unsent.get(0).isSameOrigin(ack)) {
                    dispatcher.addListener(unsent.remove(0));
                }
            }
        };
        // The boot broadcast starts the loop, which opens the first round.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Done once the stored state has exactly one slave.
        runLoop(at(44.4268, 26.1025), otherApp, () -> MasterSlaveState.load(prefs).getSlaves().size() == 1);
        MasterSlaveState elected = MasterSlaveState.load(prefs);
        // This app was elected master and the other app is its slave.
        assertTrue(elected.getMaster().isOwnPackage(prefs));
        assertEquals(other, elected.getSlaves().get(0).getId());
        // The election also leaves this flag set.
        assertTrue(prefs.getBoolean(KLConstants.settingIgnoreError));
    }

    @Test
    public void quietHoursEndAtTheirWeeklyEnd() {
        // Quiet from Monday 22:00 to Wednesday 06:00; it is Tuesday 10:00, so 20 hours remain.
        Calendar tuesday = Calendar.getInstance();
        // The set day is a Tuesday, at 10:00.
        tuesday.set(2024, Calendar.JANUARY, 2, 10, 0, 0);
        // The strings hold seven comma-separated cells, with -1 where no time is set; from Tuesday
        // 10:00 to Wednesday 06:00 is 20 hours, which is 72000000 ms.
        assertEquals(20 * 3600 * 1000L, LocateHelper.computeSquelchDelay(prefs, true, "-1,2200,-1,-1,-1,-1,-1", "-1,-1,-1,600,-1,-1,-1", 0, 0, tuesday));
    }

    @Test
    public void shutStopsTrackingAndLeavesNoLockHeld() throws Exception {
        // Shutting down is tested on a granted init with a running loop.
        grantInit();
        // Starts the loop with a 600000 interval, so at least one alarm is set before shutting
        // down.
        KLLocationService.start(app, 600000, false, false, "test", false);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertFalse(alarms.getScheduledAlarms().isEmpty());

        // The first shut; the second one follows at once.
        KitLocate.shutKitLocate(app);
        // A second shut is not held up by the first.
        KitLocate.shutKitLocate(app);
        // Each shut logs itself before it releases its locks.
        await(() -> Collections.frequency(storedStatistics(prefs), "FUN_SHUT") == 2
                && SyncState.screenLock.availablePermits() == 1 && SyncState.receiverLock.availablePermits() == 1);
        // Every alarm is cancelled, so nothing starts again.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The flag that grantInit set is cleared.
        assertFalse(prefs.getBoolean(KLConstants.settingFlagIota));
    }

    /**
     * The names of the statistics stored for the server.
     */
    private static List<String> storedStatistics(PrefsStore prefs) {
        // Each stored record's first cell is its name; readUpdates is called with an empty list
        // and false.
        List<String> names = new ArrayList<String>();
        for (ArrayList<String> record : prefs.readUpdates(new ArrayList<Long>(), false)) {
            names.add(record.get(0));
        }
        return names;
    }

    /**
     * The last init result the SDK broadcast.
     */
    private Intent initResult() {
        // The last match wins, so a later init's result replaces an earlier one.
        Intent result = null;
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The SDK's threads may add broadcasts meanwhile; the list is read by index.
        for (int i = 0; i < broadcasts.size(); i++) {
            // Only broadcasts with the SDK's result action count.
            if (KLBroadcastReceiverUtilities.getBroadcastActionKitLocate(app).equals(broadcasts.get(i).getAction())) {
                result = broadcasts.get(i);
            }
        }
        return result;
    }

    /**
     * Checks the state a refused init leaves behind; code is the expected message value.
     */
    private void assertInitRefused(int code) throws Exception {
        // Waits until the last init result carries the code and both locks are free again.
        await(() -> String.valueOf(code).equals(initResult().getStringExtra(KLBroadcastReceiverUtilities.getBroadcastExtraKitLocateMessageValue()))
                && SyncState.satelliteLock.availablePermits() == 1 && SyncState.receiverLock.availablePermits() == 1);
        // The message type is FAILED.
        assertEquals("FAILED", initResult().getStringExtra(KLBroadcastReceiverUtilities.getBroadcastExtraKitLocateMessageType()));
        // A refusal stores FALSE, while grantInit stores TRUE.
        assertEquals(TriStateOption.FALSE, prefs.getTriState(KLConstants.settingPolicyTau));
        // No tracking: no service, no alarm.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void appStartWithThePlaceholderKeyStartsNoTracking() throws Exception {
        // The refusal comes from the app's own start in setUp, and the code is 2.
        assertInitRefused(2);
        // A refused key stores no token.
        assertNull(prefs.getString(KLConstants.settingAuthToken));
        // What the start asked for is kept for a granted key.
        assertTrue(GeofenceFeature.getInstance().readEnabled(prefs));
        assertEquals(TriStateOption.TRUE, prefs.readState(KLConstants.SYNC_GEOFENCE));
    }

    @Test
    public void keyInUuidFormIsRefusedByTheServer() throws Exception {
        TestServer.start();
        // The stub server refuses this key, and the init result then carries code 5.
        KitLocate.initKitLocate(app, "123e4567-e89b-12d3-a456-426614174000", KitLocateCallbackClassService.class);

        assertInitRefused(5);
    }

    @Test
    public void gpsAndWifiModesOfTheAppsStartAreReadBackByTheirUsers() throws Exception {
        // SMART: GPS when no network location runs.
        assertTrue(KLLocation.GpsUse.load(prefs).shouldUseGps(app));
        prefs.setBoolean(KLConstants.NETWORK_UPDATES_ON, true);
        assertFalse(KLLocation.GpsUse.load(prefs).shouldUseGps(app));

        // SMART_HIDE: Wi-Fi only with the screen off and Wi-Fi asked for.
        IterationParams params = new IterationParams(IterationParams.FeatureType.FEATURE_MANAGER);
        params.setOpenWifi(prefs, true, "test");
        params.storeExecutionTime(prefs);
        // Wi-Fi is not opened while the screen is on; with the device not interactive it is
        // opened.
        assertFalse(KLLocation.WifiOpen.load(prefs).shouldOpen(app));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertTrue(KLLocation.WifiOpen.load(prefs).shouldOpen(app));
        // Opening in this mode also stores the hidden-use flag as true.
        assertTrue(prefs.getBoolean(KLConstants.WIFI_HIDDEN_USE));
    }
}
