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
import android.os.PowerManager;

import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.interfaces.KitLocate;
import com.kl.kitlocate.shared.KLConstants;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;
import unnamed.EventTracker;
import unnamed.FeatureManager;
import unnamed.GeofenceFeature;
import unnamed.IterationParams;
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
     * Stands in for the app's callback class.
     */
    public static class Callbacks {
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
