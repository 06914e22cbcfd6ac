package com.kl.kitlocate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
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
import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.location.interfaces.KLLocationFoundInterface;
import com.kl.kitlocate.services.KLAccelerometerService;
import com.kl.kitlocate.services.KLLocationService;
import com.kl.kitlocate.services.KLRescueService;

import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.interfaces.KitLocate;
import com.kl.kitlocate.shared.KLConstants;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;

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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.KitLocateApi;
import server.StubServer;
import unnamed.EventTracker;
import unnamed.ExtraParameters;
import unnamed.FeatureManager;
import unnamed.GeofenceFeature;
import unnamed.IterationParams;
import unnamed.MasterSlaveReceiver;
import unnamed.MasterSlaveState;
import unnamed.PrefsStore;
import unnamed.SyncState;
import unnamed.TriStateOption;

/**
 * The SDK's public calls as the app's LorviNix.onCreate makes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KitLocateTest {

    /**
     * Stands in for the app's callback class: keeps what the SDK reports.
     */
    public static class Callbacks {
        static final List<String> events = new CopyOnWriteArrayList<String>();

        public static void geofenceIn(Context context, ArrayList<KLGeofence> geofences) {
            for (KLGeofence geofence : geofences) {
                events.add("in " + geofence.getIDUser());
            }
        }

        public static void geofenceOut(Context context, ArrayList<KLGeofence> geofences) {
            for (KLGeofence geofence : geofences) {
                events.add("out " + geofence.getIDUser());
            }
        }
    }

    private Application app;
    private PrefsStore prefs;
    private final List<Throwable> uncaught = new ArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // An app targeting API 22 holds every permission its manifest asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        prefs = new PrefsStore(app);
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                synchronized (uncaught) {
                    uncaught.add(e);
                }
            }
        });
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        assertTrue("exceptions on SDK threads: " + uncaught, uncaught.isEmpty());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The state a granted init leaves, written through the SDK's store: started, key granted, a
     * user id from the server and the callback class.
     */
    private void grantInit() {
        prefs.putBoolean(KLConstants.settingFlagIota, true);
        prefs.putString(KLConstants.settingAuthToken, "123e4567-e89b-12d3-a456-426614174000");
        prefs.putString(KLConstants.settingStringListOne, app.getPackageName());
        prefs.putTriState(KLConstants.settingPolicyTau, TriStateOption.TRUE);
        prefs.putTriState(KLConstants.settingPolicyMu, TriStateOption.TRUE);
        prefs.put(KLConstants.settingUserId, "user-1");
        prefs.putString(KLConstants.settingLabelTwo, Callbacks.class.getName());
    }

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
        try {
            MasterSlaveReceiver.getInstance().getDispatcher().getCurrentRequest();
            return false;
        } catch (IndexOutOfBoundsException e) {
            return KLLocationService.runSemaphore.availablePermits() == 1 && shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    /**
     * Runs the loop as Android would until done holds and the loop is idle: starts the services
     * asked for, answers location requests with the fix, and fires the next alarm when nothing
     * else runs.
     */
    @SuppressWarnings("unchecked")
    private void runLoop(Location fix, Callable<Boolean> done) throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started).create().startCommand(0, 1);
            } else if (!shadowOf(locationManager).getLocationUpdateListeners().isEmpty()) {
                fix.setTime(System.currentTimeMillis());
                shadowOf(locationManager).simulateLocation(fix);
            } else if (idle()) {
                if (done.call()) {
                    return;
                }
                if (alarms.peekNextScheduledAlarm() != null) {
                    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                }
            }
            Thread.sleep(20);
        }
    }

    private static Callable<Boolean> reported(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Callbacks.events.contains(event);
            }
        };
    }

    @Test
    public void loopReportsEnteringAndLeavingAServerGeofence() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("lorvinix.port", 8090));
        for (String type : new String[] {"1", "2"}) {
            JsonArray row = new JsonArray();
            for (String cell : new String[] {"geo-" + type, "shop-7", "44.4268", "26.1025", type, "100", "-1", "-1", "-1", "-1", "-1", "1", "1", "-1", "-1", "", ""}) {
                row.add(cell);
            }
            KitLocateApi.GEOFENCES.add(row);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        try {
            grantInit();
            // As the server may tune it: no quick reuse of a stored fix, fixes count for 1 s.
            prefs.storeGlobalTable(new ArrayList<ArrayList<String>>(Arrays.asList(
                    new ArrayList<String>(Arrays.asList("1200", "0")), new ArrayList<String>(Arrays.asList("1064", "1000")))), false);
            KLLocation.setSyncGeofence(app, true);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return prefs.getAllGeofences().size() == 2;
                }
            });
            KLLocation.registerGeofencing(app);

            runLoop(at(44.4268, 26.1025), reported("in shop-7"));
            Thread.sleep(1000);
            runLoop(at(44.4368, 26.1025), reported("out shop-7"));
            // The next fix comes when leaving the IN geofence is to be verified, 20 s on.
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            assertEquals(20000, alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
        } finally {
            server.stop();
            KitLocateApi.GEOFENCES.clear();
        }
    }

    @Test
    public void userGeofenceIsAddedListedAndDeleted() {
        assertTrue(KLLocation.addGeofence(app, 44.4268f, 26.1025f, 80f, KLGeofence.Type.IN, "home"));

        ArrayList<KLGeofence> geofences = KLLocation.returnAllGeofences(app);
        assertEquals(1, geofences.size());
        assertEquals("home", geofences.get(0).getIDUser());
        assertEquals(80f, geofences.get(0).getPushRadiusInMeters(app), 0f);
        assertTrue(KLLocation.deleteGeofence(app, "home"));
        assertTrue(KLLocation.returnAllGeofences(app).isEmpty());
    }

    @Test
    public void singleLocationRequestReturnsTheDevicesLocation() throws Exception {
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
        Location fix = at(44.4268, 26.1025);
        long end = System.currentTimeMillis() + 10000;
        while (found.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            if (!shadowOf(locationManager).getLocationUpdateListeners().isEmpty()) {
                fix.setTime(System.currentTimeMillis());
                shadowOf(locationManager).simulateLocation(fix);
            }
            Thread.sleep(20);
        }
        assertEquals(44.4268f, found.get(0).getLatitude(), 1e-4f);
        assertEquals(26.1025f, found.get(0).getLongitude(), 1e-4f);
    }

    @Test
    public void stillDeviceIdlesTheLoopUntilItMoves() throws Exception {
        grantInit();
        GeofenceFeature.getInstance().saveStatus(prefs, true);
        // The device stood still (speed 0) for as many rounds as the trigger threshold asks.
        prefs.put(KLConstants.speedTriggerCount, 2);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        KLLocationService.start(app, 20000, false, false, "test", false);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(KLAccelerometerService.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        final KLAccelerometerService service = Robolectric.buildService(KLAccelerometerService.class, shadowOf(app).getNextStartedService()).create().get();
        service.onStartCommand(null, 0, 1);
        final ShadowSensorManager sensorShadow = shadowOf(sensors);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sensorShadow.hasListener(service, accelerometer) && KLLocationService.runSemaphore.availablePermits() == 1;
            }
        });

        // A shake moves the loop back to locations at once.
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.8f}).build());
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3f, 2f, 9.8f}).build());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(app).peekNextStartedService();
                return started != null && started.getBooleanExtra("ACQUIRE", false);
            }
        });
        assertEquals(KLLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(sensorShadow.hasListener(service));
        assertEquals(1, KLLocationService.runSemaphore.availablePermits());
    }

    @Test
    public void rescueTakesOverTheLoopFromAMasterThatIsGone() throws Exception {
        grantInit();
        GeofenceFeature.getInstance().saveStatus(prefs, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This app follows another app's loop, due in 10 minutes; that app is gone.
        KLLocationService.start(app, 600000, false, true, "test", false);
        ExtraParameters gone = new ExtraParameters(prefs, null);
        gone.setId("com.example.gone");
        gone.setPackageName("com.example.gone");
        new MasterSlaveState(prefs, null, gone, new ArrayList<ExtraParameters>()).store(prefs);
        KLRescueService.schedule(app, prefs);

        runLoop(at(44.4268, 26.1025), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExtraParameters master = MasterSlaveState.load(prefs).getMaster();
                return master != null && master.isOwnPackage(prefs);
            }
        });
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(KLLocationService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(next.triggerAtTime < SystemClock.elapsedRealtime() + 600000);
    }

    private Intent initResult() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (KLBroadcastReceiverUtilities.getBroadcastActionKitLocate(app).equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private void assertInitRefused(int code) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return initResult() != null && SyncState.satelliteLock.availablePermits() == 1
                        && SyncState.receiverLock.availablePermits() == 1;
            }
        });
        Intent result = initResult();
        assertEquals("FAILED", result.getStringExtra(KLBroadcastReceiverUtilities.getBroadcastExtraKitLocateMessageType()));
        assertEquals(String.valueOf(code), result.getStringExtra(KLBroadcastReceiverUtilities.getBroadcastExtraKitLocateMessageValue()));
        assertEquals(TriStateOption.FALSE, prefs.getTriState(KLConstants.settingPolicyTau));
        // No tracking: no service, no alarm.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void placeholderKeyIsRefusedWithoutDeveloperKey() throws Exception {
        KitLocate.initKitLocate(app, "YOUR_KITLOCATE_API_KEY", Callbacks.class);

        assertInitRefused(2);
        assertNull(prefs.getString(KLConstants.settingAuthToken));
    }

    @Test
    public void keyInUuidFormIsRefusedByTheServer() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("lorvinix.port", 8090));
        try {
            KitLocate.initKitLocate(app, "123e4567-e89b-12d3-a456-426614174000", Callbacks.class);

            assertInitRefused(5);
            assertFalse(KLLocation.GpsUse.load(prefs).shouldUseGps(app));
        } finally {
            server.stop();
        }
    }

    @Test
    public void gpsAndWifiModesAreReadBackByTheirUsers() throws Exception {
        GeofenceFeature.getInstance().saveStatus(prefs, true);
        KLLocation.setKitLocateUseGPS(app, KLLocation.GpsUse.SMART);
        KLLocation.setKitLocateOpenWIFI(app, KLLocation.WifiOpen.SMART_HIDE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.hasValue(KLConstants.GPS_USE) && prefs.hasValue(KLConstants.WIFI_OPEN);
            }
        });

        // SMART: GPS when no network location runs.
        assertTrue(KLLocation.GpsUse.load(prefs).shouldUseGps(app));
        prefs.setBoolean(KLConstants.NETWORK_UPDATES_ON, true);
        assertFalse(KLLocation.GpsUse.load(prefs).shouldUseGps(app));

        // SMART_HIDE: Wi-Fi only with the screen off and Wi-Fi asked for.
        IterationParams params = new IterationParams(IterationParams.FeatureType.FEATURE_MANAGER);
        params.setOpenWifi(prefs, true, "test");
        params.storeExecutionTime(prefs);
        assertFalse(KLLocation.WifiOpen.load(prefs).shouldOpen(app));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertTrue(KLLocation.WifiOpen.load(prefs).shouldOpen(app));
        assertTrue(prefs.getBoolean(KLConstants.WIFI_HIDDEN_USE));
    }

    @Test
    public void geofencingAndServerSyncAreStored() throws Exception {
        KLLocation.registerGeofencing(app);
        KLLocation.setSyncGeofence(app, true);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FeatureManager.isAnyFeatureActive(prefs) && prefs.hasValue(KLConstants.SYNC_GEOFENCE);
            }
        });
        EventTracker.delay(10000);

        assertTrue(GeofenceFeature.getInstance().readEnabled(prefs));
        assertEquals(TriStateOption.TRUE, prefs.readState(KLConstants.SYNC_GEOFENCE));
    }

    @Test
    public void uniqueUserIdIsReadUnderTheKeyItIsWrittenWith() throws Exception {
        assertNull(KitLocate.getUniqueUserID(app));
        KitLocate.setUniqueUserID(app, "user-7");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "user-7".equals(KitLocate.getUniqueUserID(app));
            }
        });
    }
}
