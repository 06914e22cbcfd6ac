package com.kl.kitlocate.interfaces;

import android.content.Context;
import android.location.Location;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.location.KLRequestedLocation;
import com.kl.kitlocate.location.interfaces.KLLocationFoundInterface;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import unnamed.PrefsStore;
import unnamed.TriStateOption;
import unnamed.GeofenceFeature;
import unnamed.IterationParams;
import unnamed.FeatureManager;
import unnamed.PeriodicFeature;
import unnamed.LocationController;
import unnamed.LocateHelper;
import unnamed.TimeUtils;
import unnamed.EventTracker;

/**
 * Public entry points for location settings, single and ongoing location, geofences and stub
 * locations. Most methods start a new thread and return at once, so two calls made in a row have
 * no guaranteed order of effect. The geofence methods instead run on the caller's thread and block
 * until storage returns.
 */
@KitLocateInterface
public class KLLocation {

    public enum WifiOpen {
        /**
         * Setting - The Wifi radio is never opened
         */
        NEVER {
            @Override
            public boolean shouldOpen(Context context) {
                return false;
            }
        },
        /**
         * Setting - The Wifi radio is opened only while the screen is off
         */
        HIDE {
            @Override
            public boolean shouldOpen(Context context) {
                if (KLApplication.isScreenOff(context, false)) {
                    new PrefsStore(context).put(KLConstants.WIFI_HIDDEN_USE, true);
                    return true;
                }
                return false;
            }
        },
        /**
         * Setting - The Wifi radio is opened only while the screen is off and Wifi is requested
         */
        SMART_HIDE {
            @Override
            public boolean shouldOpen(Context context) {
                // The screen check comes first, so with the screen on isWifiRequested is never
                // evaluated and nothing is recorded.
                if (KLApplication.isScreenOff(context, false) && IterationParams.hasOpenWifi(new PrefsStore(context))) {
                    new PrefsStore(context).put(KLConstants.WIFI_HIDDEN_USE, true);
                    return true;
                }
                return false;
            }
        },
        /**
         * Setting - Like {@link #SMART_HIDE}, using the soft screen-off check
         */
        SMART_SOFT_HIDE {
            @Override
            public boolean shouldOpen(Context context) {
                // Same as SMART_HIDE except for the second argument to isScreenOff.
                if (KLApplication.isScreenOff(context, true) && IterationParams.hasOpenWifi(new PrefsStore(context))) {
                    new PrefsStore(context).put(KLConstants.WIFI_HIDDEN_USE, true);
                    return true;
                }
                return false;
            }
        },
        /**
         * Setting - The Wifi radio is opened whenever Wifi is requested
         */
        SMART {
            @Override
            public boolean shouldOpen(Context context) {
                // Not gated on the screen, and unlike the hide modes it records no
                // WIFI_HIDDEN_USE.
                return IterationParams.hasOpenWifi(new PrefsStore(context));
            }
        },
        /**
         * Setting - The Wifi radio is always opened
         */
        ALWAYS {
            @Override
            public boolean shouldOpen(Context context) {
                return true;
            }
        };

        /**
         * Called per decision, so the result can change between calls as screen and request state
         * change. Only the screen-gated modes record WIFI_HIDDEN_USE, and they only ever set it to
         * true.
         */
        public abstract boolean shouldOpen(Context context);

        /**
         * Never throws. With no feature active this is NEVER whatever is stored. Otherwise it
         * tries the stored DEFAULT_WIFI_OPEN, then that key's fallback, then SMART_SOFT_HIDE as a
         * hard-coded last resort. Each failed step is recorded under its own code.
         */
        private static WifiOpen readStoredMode(PrefsStore settings) {
            WifiOpen result;
            // Gates only the default path; a personalized WIFI_OPEN read in load still applies
            // when no feature is active.
            if (!FeatureManager.isAnyFeatureActive(settings)) {
                result = NEVER;
            } else {
                try{
                    String storedValue = settings.getString(KLConstants.DEFAULT_WIFI_OPEN);
                    result = valueOf(storedValue);
                } catch (Exception e){
                    LocateHelper.recordError(settings, "397", e);
                    try {
                        // Fall back to the default value
                        String defaultValueAsString = KLConstants.DEFAULT_WIFI_OPEN.getValue();
                        result = valueOf(defaultValueAsString);
                    }catch (Exception ex) {
                        LocateHelper.recordError(settings, "394", ex);
                        // Must stay a literal constant so this last step cannot fail.
                        result = SMART_SOFT_HIDE;
                    }
                }
            }
            return result;
        }

        /**
         * Resolution order: the personalized WIFI_OPEN value if one is stored, otherwise
         * readStoredMode. A stored name that matches no constant makes valueOf throw; this is
         * recorded as "349" and also falls through to readStoredMode.
         */
        public static WifiOpen load(PrefsStore settings){
            WifiOpen mode;
            // Try to read a personalized configuration
            try {
                String personalizedMode = settings.readString(KLConstants.WIFI_OPEN);
                if (personalizedMode != null) {
                    mode = valueOf(personalizedMode);
                } else {
                    mode = readStoredMode(settings);
                }
            } catch (Exception e) {
                LocateHelper.recordError(settings, "349", e);
                mode = readStoredMode(settings);
            }
            return mode;
        }
    }

    public enum GpsUse {
        /**
         * Setting - The GPS is never used
         */
        NEVER {
            @Override
            public boolean shouldUseGps(Context context) {
                return false;
            }
        },
        /**
         * Setting - The GPS is used only while the screen is off
         */
        HIDE {
            @Override
            public boolean shouldUseGps(Context context) {
                if (KLApplication.isScreenOff(context, false)) {
                    new PrefsStore(context).put(KLConstants.GPS_HIDDEN_USE, true);
                    return true;
                }
                return false;
            }
        },
        /**
         * Setting - The GPS is used only while the screen is off and either
         * - GPS is requested
         * OR
         * - No network is available
         */
        SMART_HIDE {
            @Override
            public boolean shouldUseGps(Context context) {
                // Either reason is enough once the screen is off: an explicit GPS request is
                // checked before network availability, and both branches record GPS_HIDDEN_USE.
                if (KLApplication.isScreenOff(context, false)) {
                    PrefsStore settings = new PrefsStore(context);
                    if (IterationParams.hasOpenGps(settings)) {
                        settings.put(KLConstants.GPS_HIDDEN_USE, true);
                        return true;
                    }
                    if (!settings.getBoolean(KLConstants.NETWORK_UPDATES_ON)) {
                        settings.put(KLConstants.GPS_HIDDEN_USE, true);
                        return true;
                    }
                }
                return false;
            }
        },
        /**
         * Setting - Like {@link #SMART_HIDE}, using the soft screen-off check
         */
        SMART_SOFT_HIDE {
            @Override
            public boolean shouldUseGps(Context context) {
                if (KLApplication.isScreenOff(context, true)) {
                    PrefsStore settings = new PrefsStore(context);
                    if (IterationParams.hasOpenGps(settings)) {
                        // Only this mode logs which of the two reasons forced the GPS.
                        settings.logEvent("FORCE_GPS", "isUse(SMART_SOFT_HIDE) - Requested", KLConstants.FORCE_GPS_EVENT);
                        settings.put(KLConstants.GPS_HIDDEN_USE, true);
                        return true;
                    }
                    if (!settings.getBoolean(KLConstants.NETWORK_UPDATES_ON)) {
                        settings.logEvent("FORCE_GPS", "isUse(SMART_SOFT_HIDE) - No network", KLConstants.FORCE_GPS_EVENT);
                        settings.put(KLConstants.GPS_HIDDEN_USE, true);
                        return true;
                    }
                }
                return false;
            }
        },
        /**
         * Setting - The GPS is used when:
         * - GPS is requested
         * OR
         * - No network is available
         */
        SMART {
            @Override
            public boolean shouldUseGps(Context context) {
                PrefsStore settings = new PrefsStore(context);
                // The same two reasons as SMART_HIDE, but with no screen condition and no
                // GPS_HIDDEN_USE record.
                return IterationParams.hasOpenGps(settings) || !settings.getBoolean(KLConstants.NETWORK_UPDATES_ON);
            }
        },
        /**
         * Setting - The GPS is always used
         */
        ALWAYS {
            @Override
            public boolean shouldUseGps(Context context) {
                return true;
            }
        };

        public abstract boolean shouldUseGps(Context context);

        /**
         * Never throws. No active feature gives NEVER; otherwise it tries the stored default, then
         * its fallback, then SMART_SOFT_HIDE. Failures are recorded as "396" and "395".
         */
        private static GpsUse readStoredUse(PrefsStore settings) {

            GpsUse result;

            if (!FeatureManager.isAnyFeatureActive(settings)) {
                result = NEVER;
            } else {

                try{
                    String storedValue = settings.getString(KLConstants.DEFAULT_GPS_USE);
                    result = valueOf(storedValue);
                } catch (Exception e){
                    LocateHelper.recordError(settings, "396", e);
                    try {
                        // Fall back to the default value
                        String defaultValueAsString = KLConstants.DEFAULT_GPS_USE.getValue();
                        result = valueOf(defaultValueAsString);
                    }catch (Exception ex) {
                        LocateHelper.recordError(settings, "395", ex);
                        result = SMART_SOFT_HIDE;
                    }
                }
            }
            return result;
        }

        /**
         * Same resolution order as WifiOpen.load: the personalized GPS_USE value, otherwise
         * readStoredUse. A bad name is recorded as "353" before falling back.
         */
        public static GpsUse load(PrefsStore settings){
            GpsUse use;
            // Try to read a personalized configuration
            try {

                String requestedUse = settings.readString(KLConstants.GPS_USE);

                if (requestedUse != null) {
                    use = valueOf(requestedUse);
                } else {
                    use = readStoredUse(settings);
                }
            } catch (Exception e) {
                LocateHelper.recordError(settings, "353", e);
                use = readStoredUse(settings);
            }

            return use;
        }

    }

    public enum ResponseTime {
        /**
         * Setting - Short response time, read from the settings
         */
        SHORT {
            @Override
            public float readTime(PrefsStore settings) {
                return settings.getFloat(KLConstants.RESPONSE_TIME_SHORT);
            }
        },
        /**
         * Setting - Medium response time, read from the settings
         */
        MEDIUM {
            @Override
            public float readTime(PrefsStore settings) {
                return settings.getFloat(KLConstants.RESPONSE_TIME_MEDIUM);
            }
        },
        /**
         * Setting - Long response time, read from the settings
         */
        LONG {
            @Override
            public float readTime(PrefsStore settings) {
                return settings.getFloat(KLConstants.RESPONSE_TIME_LONG);
            }
        };

        /**
         * The value comes from the settings; its unit is whatever the stored keys hold.
         */
        public abstract float readTime(PrefsStore settings);

        public static ResponseTime defaultValue(){
            return MEDIUM;
        }

        /**
         * A missing or unrecognized stored name gives MEDIUM. Unlike WifiOpen and GpsUse, there is
         * no feature-active check and no secondary fallback.
         */
        public static ResponseTime readStoredTime(PrefsStore settings){
            ResponseTime time;
            try {
                String requestedTime = settings.readString(KLConstants.AVERAGE_RESPONSE_TIME);
                if (requestedTime != null) {
                    time = valueOf(requestedTime);
                }else{
                    time = defaultValue();
                }
            } catch (Exception e) {
                LocateHelper.recordError(settings, "350", e);
                time = defaultValue();
            }
            return time;
        }

    }

    /**
     * Sets the mode in which KitLocate may open the Wifi radio.
     * To read more about the different modes see the documentation for {@link WifiOpen}
     * @param mode {@link WifiOpen} - The mode to set the Wifi signals usage
     */
    @KitLocateInterface
    public static void setKitLocateOpenWIFI(final Context context, final KLLocation.WifiOpen mode) {

        // The write happens later on a new thread, so a WifiOpen.load made right after this call
        // may still see the old mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);

                boolean setIt;
                String currentValueAsString = settings.readString(KLConstants.WIFI_OPEN);

                // Logs and writes only on a change. When nothing is stored yet it counts as a
                // change, so the first call always logs.
                if (currentValueAsString != null && WifiOpen.valueOf(currentValueAsString).equals(mode)) {
                    setIt = false;
                } else {
                    setIt = true;
                }

                if (setIt) {
                    settings.logEvent("FUN_WIFI_OPEN", mode.name(), KLConstants.LOG_SETTINGS);
                    settings.put(KLConstants.WIFI_OPEN, mode.name());
                }
            }
        }).start();
    }

    /**
     * Sets the mode in which KitLocate may use the GPS.
     * To read more about the different use modes see the documentation for {@link GpsUse}
     * @param mode {@link GpsUse}
     */
    @KitLocateInterface
    public static void setKitLocateUseGPS(final Context context, final GpsUse mode) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);

                boolean setIt;
                String currentValueAsString = settings.readString(KLConstants.GPS_USE);

                if (currentValueAsString != null && GpsUse.valueOf(currentValueAsString).equals(mode)) {
                    setIt = false;
                } else {
                    setIt = true;
                }

                if (setIt) {
                    settings.logEvent("FUN_GPS_USE", mode.name(), KLConstants.LOG_SETTINGS);
                    settings.put(KLConstants.GPS_USE, mode.name());
                }
            }
        }).start();
    }

    /**
     * Use this method to set the average response time of the KitLocate depending on your application needs
     * @param mode {@link ResponseTime}.
     * @return {@link Future<Void>}
     */
    @KitLocateInterface
    public static Future<Void> setKitLocateAverageResponseTime(final Context context, final ResponseTime mode) {

        // Wrapped in a FutureTask so callers can get() to wait until the new mode is stored,
        // unlike the WIFI and GPS setters.
        FutureTask future = new FutureTask(new Callable() {
            @Override
            public Object call() throws Exception {
                return execute();
            }

            private Void execute() {

                PrefsStore settings = new PrefsStore(context);

                boolean setIt;
                String currentValueAsString = settings.readString(KLConstants.AVERAGE_RESPONSE_TIME);

                if (currentValueAsString != null && ResponseTime.valueOf(currentValueAsString).equals(mode)) {
                    setIt = false;
                } else {
                    setIt = true;
                }

                if (setIt) {
                    settings.logEvent("FUN_AVERAGE_RESPONSE_TIME", mode.name(), KLConstants.LOG_SETTINGS);
                    settings.put(KLConstants.AVERAGE_RESPONSE_TIME, mode.name());
                }

                return null;
            }
        });

        // Each call creates its own single-thread executor that runs just this task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(future);
        executor.shutdown();

        return future;
    }

    /**
     * Starts a single location search
     * @param context Context of current location
     */
    @KitLocateInterface
    public static void startSingleLocation(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                settings.logEvent("FUN_SINGLE", "1", KLConstants.LOG_SINGLE_START);
                // Each call creates a new single-location request, so repeated calls can leave
                // several running until stopSingleLocation.
                KLRequestedLocation location = KLRequestedLocation.getNewSingleLocation(context);
                location.start(false);
            }
        }).start();
    }

    /**
     * Starts a single location search, with a callback instance
     * @param context  Context of current location
     * @param callback Callback return instance
     */
    @KitLocateInterface
    public static void startSingleLocation(final Context context, final KLLocationFoundInterface callback){
        new Thread(new Runnable() {

            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                settings.logEvent("FUN_SINGLE", "1", KLConstants.LOG_SINGLE_START);
                KLRequestedLocation onGoing = KLRequestedLocation.getNewSingleLocation(context);
                // Same as the overload above, except the callback is attached before start.
                onGoing.setObjectCallBack(callback).start(false);
            }

        }).start();
    }

    /**
     * Use this method to stop the foreground on going location
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void stopForegroundOnGoingLocation(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                KLRequestedLocation onGoing = KLRequestedLocation.getOnGoingLocation(context);
                // Logs only when a search was running, but stop() below is called either way.
                if(onGoing.isRunning()){
                    PrefsStore settings = new PrefsStore(context);
                    settings.logEvent("FUN_FOREGROUND", "0", KLConstants.LOG_LOCATION_STOP);
                }
                KLRequestedLocation.getOnGoingLocation(context).stop();
            }
        }).start();
    }

    /**
     * Use this method to start the foreground on going location
     * @param context  Context of current location
     * @param callback Callback return instance
     */
    @KitLocateInterface
    public static void startForegroundOnGoingLocation(final Context context, final KLLocationFoundInterface callback){
        new Thread(new Runnable() {

            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                // With no active feature this does nothing: no start, no log, and the callback is
                // never invoked.
                if (LocateHelper.isFeatureActive(settings)) {
                    settings.logEvent("FUN_FOREGROUND", "1", KLConstants.LOG_FOREGROUND_START);
                    KLRequestedLocation onGoing = KLRequestedLocation.getOnGoingLocation(context);
                    onGoing.setObjectCallBack(callback).start(true);
                }
            }

        }).start();
    }

    /**
     * Stops all single location searches
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void stopSingleLocation(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean logIt;
                // The return value only decides whether the stop is logged.
                logIt = KLRequestedLocation.stopAllSingleLocation();
                if(logIt){
                    PrefsStore settings = new PrefsStore(context);
                    settings.logEvent("FUN_SINGLE", "0", KLConstants.LOG_LOCATION_STOP);
                }
            }
        }).start();
    }

    /**
     * Delete all geofences set by the user on the application
     * @param context  Context of current location
     * @return Number of geofences deleted
     */
    @KitLocateInterface
    public static int deleteAllGeofences(Context context){
        int result;
        PrefsStore settings = new PrefsStore(context);
        // Runs on the caller's thread and removes only USER geofences; server-synced ones stay.
        // The event is logged only when at least one was deleted.
        result = settings.deleteBySource(KLGeofence.Source.USER);
        if(result > 0){
            settings.logEvent("GEOFENCING_DELETE_ALL", String.valueOf(result), KLConstants.LOG_GEOFENCE_DELETE);
        }
        return result;
    }

    /**
     * Delete a specific Geofence set by the user
     * @param context  Context of current location
     * @param geofence Target Geofence
     * @return True if the geofence was deleted
     */
    @KitLocateInterface
    public static boolean deleteGeofence(Context context, KLGeofence geofence){
        boolean result = false;
        // A null geofence or a non-USER source returns false without touching storage or logging
        // anything.
        if(geofence != null) {
            if (geofence.getSource().matches(KLGeofence.Source.USER)) {
                PrefsStore settings = new PrefsStore(context);
                int partialResult = settings.deleteGeofence(geofence);
                if (partialResult != 0) {
                    result = true;
                    settings.logEvent("GEOFENCING_DELETE_ONE", String.valueOf(geofence.getIDPrimary()), KLConstants.LOG_GEOFENCE_DELETE);
                } else {
                    // A USER geofence that deleted no rows is logged with "-1" in place of its ID.
                    settings.logEvent("GEOFENCING_DELETE_ONE", String.valueOf("-1"), KLConstants.LOG_GEOFENCE_DELETE);
                }
            }
        }
        return result;
    }

    /**
     * Delete a Geofence set by the user on the application by its ID in the database
     * @param context   Context of current location
     * @param idSQLite Geofence ID in the DB on the device
     * @return True if the geofence was deleted
     */
    @KitLocateInterface
    public static boolean deleteGeofence(Context context, long idSQLite){
        // The lookup itself logs a GEOFENCING_RETURN_ONE event. An unknown ID gives null, so this
        // returns false.
        KLGeofence gf = returnGeofenceByID(context, idSQLite);
        return deleteGeofence(context, gf);
    }

    /**
     * Delete a Geofence set by the user on the application by its user ID
     * @param context  Context of current location
     * @param userIDGeofence User ID of the Geofence
     * @return True if the geofence was deleted
     */
    @KitLocateInterface
    public static boolean deleteGeofence(Context context, String userIDGeofence){
        // Null or empty IDs reach deleteGeofence as null and return false, though the lookup still
        // logs the miss.
        KLGeofence geofence = returnGeofenceByUserID(context, userIDGeofence);
        return deleteGeofence(context, geofence);
    }

    /**
     * Returns all stored Geofences
     * @param context  Context of current location
     * @return ArrayList of Geofence objects
     */
    @KitLocateInterface
    public static ArrayList<KLGeofence> returnAllGeofences(Context context){
        PrefsStore settings = new PrefsStore(context);
        // The result may be null or empty; only a non-empty list is logged.
        ArrayList<KLGeofence> result = settings.getAllGeofences();
        if(result != null && result.size() >0){
            settings.logEvent("GEOFENCING_RETURN_ALL", String.valueOf(result.size()), KLConstants.LOG_GEOFENCE_RETURN);
        }
        return result;
    }

    /**
     * Return a Geofence by its unique ID on the server
     * @param context  Context of current location
     * @param serverUniqueID Unique ID on Server of the Geofences
     * @return Geofence found or null if not
     */
    @KitLocateInterface
    public static KLGeofence returnGeofenceByServerID(Context context, String serverUniqueID){
        KLGeofence result = null;
        // Null or empty IDs return null without a query. Nothing is logged here, unlike the other
        // lookups.
        if(serverUniqueID != null && !serverUniqueID.equalsIgnoreCase("")) {
            PrefsStore settings = new PrefsStore(context);
            ArrayList<KLGeofence> subResult = settings.findGeofences("f_txt_ServerUniqueID", serverUniqueID, true);
            if(subResult != null && subResult.size() >0) {
                // If several geofences match, only the first one found is returned.
                result = subResult.get(0);
            }
        }
        return result;
    }

    /**
     * Return a Geofence by its ID in SQLite
     * @param context  Context of current location
     * @param idSQLite ID in the SQLite DB of the specific Geofence
     * @return Geofence found or null if not
     */
    @KitLocateInterface
    public static KLGeofence returnGeofenceByID(Context context, long idSQLite){
        PrefsStore settings = new PrefsStore(context);
        KLGeofence result = settings.getGeofence(idSQLite);
        if(result != null){
            settings.logEvent("GEOFENCING_RETURN_ONE", new String[]{String.valueOf(result.getIDPrimary()),  String.valueOf(idSQLite)}, KLConstants.LOG_GEOFENCE_RETURN);
        }else {
            settings.logEvent("GEOFENCING_RETURN_ONE", new String[]{String.valueOf(-1),  String.valueOf(idSQLite)}, KLConstants.LOG_GEOFENCE_RETURN);
        }
        return result;
    }

    /**
     * Return a Geofence by its user unique identifier
     * @param context  {@link  Context} - Context of current location
     * @param iDUniqueGeofence {@link  String} - User unique identifier of the Geofence
     * @return KLGeofences found or null if not
     */
    @KitLocateInterface
    public static KLGeofence returnGeofenceByUserID(Context context, String iDUniqueGeofence){
        KLGeofence result = null;
        PrefsStore settings = new PrefsStore(context);
        // A null or empty ID skips the query but is still logged as a miss.
        if(iDUniqueGeofence != null && !iDUniqueGeofence.equalsIgnoreCase("")) {
            ArrayList<KLGeofence> subResult = settings.findGeofences("f_txt_UserUniqueID", iDUniqueGeofence, true);
            if(subResult != null && subResult.size() >0) {
                result = subResult.get(0);
            }
        }
        if(result != null){
            settings.logEvent("GEOFENCING_RETURN_ONE", new String[]{String.valueOf(result.getIDPrimary()),  "U" + iDUniqueGeofence}, KLConstants.LOG_GEOFENCE_RETURN);
        }
        else{
            // The ID is logged with a "U" prefix, so "home" is logged as "Uhome" and a null ID as
            // "Unull".
            settings.logEvent("GEOFENCING_RETURN_ONE", new String[]{String.valueOf(-1),  "U" + iDUniqueGeofence}, KLConstants.LOG_GEOFENCE_RETURN);
        }
        return result;
    }

    /**
     * Add a new Geofence for the App. Only geofences from the user are stored.
     * @param context  Context of current location
     * @param klGeofence Geofence to add
     * @return True if the geofence was succesfully stored
     */
    @KitLocateInterface
    public static boolean addGeofence(Context context, KLGeofence klGeofence){
        long result = -1;
        if (klGeofence != null){
            PrefsStore settings = new PrefsStore(context);
            // A geofence not from the user is logged but never stored, and the method returns
            // false.
            if (klGeofence.isFromUser()) {
                result = settings.addGeofence(klGeofence);
            }
            settings.logEvent("GEOFENCING_ADD", klGeofence.toStringArray(), KLConstants.LOG_GEOFENCE_SET);
        }
        // The store signals failure with -1; any other returned value counts as stored.
        return result != -1;
    }

    /**
     * Add a new Geofence with the default radius for the App.
     * @param context  Context of current location
     * @param lat Latitude of the Geofences
     * @param lon Longitude of the Geofence
     * @param type Type of Geofences to store
     * @return True if the geofence was succesfully stored
     */
    @KitLocateInterface
    public static boolean addGeofence(Context context, float lat, float lon, KLGeofence.Type type){
        // Uses the default radius and sets no user ID, so the geofence cannot later be found
        // through returnGeofenceByUserID.
        KLGeofence klGeofence = new KLGeofence(lat, lon, KLGeofence.getRadiusDefault(), type);
        return addGeofence(context, klGeofence);

    }

    /**
     * Add a new Geofence with the default radius for the App.
     * @param context  Context of current location
     * @param lat Latitude of the Geofence to create
     * @param lon Longitude of the Geofence to create
     * @param type Type of Geofences to create
     * @param iDUniqueGeofence ID to be used when retrieving and manipulating the objects
     * @return True if the geofence was succesfully stored
     */
    @KitLocateInterface
    public static boolean addGeofence(Context context, float lat, float lon, KLGeofence.Type type, String iDUniqueGeofence){
        KLGeofence klGeofence = new KLGeofence(lat, lon, KLGeofence.getRadiusDefault(), type);
        klGeofence.setIDUser(iDUniqueGeofence);
        return addGeofence(context, klGeofence);
    }

    /**
     * Add a new Geofence for the App.
     * @param context  Context of current location
     * @param lat Latitude of the Geofence to create
     * @param lon Longitude of the Geofence to create
     * @param radius Radius of the Geofence to create
     * @param type Type of Geofences to create
     * @param iDUniqueGeofence ID to be used when retrieving and manipulating the objects
     * @return True if the geofence was succesfully stored
     */
    @KitLocateInterface
    public static boolean addGeofence(Context context, float lat, float lon, float radius, KLGeofence.Type type, String iDUniqueGeofence){
        KLGeofence klGeofence = new KLGeofence(lat, lon, radius, type);
        klGeofence.setIDUser(iDUniqueGeofence);
        return addGeofence(context, klGeofence);
    }

    /**
     * Add new Geofences for the App.
     * @param context  Context of current location
     * @param geofences List of Geofences to add
     * @return True if all the geofences were succesfully stored, or the list is empty
     */
    @KitLocateInterface
    public static boolean addGeofence(Context context, ArrayList<KLGeofence> geofences){
        long count = 0;
        boolean result;
        // A null or empty list returns true.
        if(geofences != null && !geofences.isEmpty()){
            // Keeps going after a failure, and geofences already stored are not rolled back.
            for (KLGeofence gf : geofences) {
                if(addGeofence(context, gf)){
                    count++;
                }
            }
            // Every element must succeed: if 3 are given and 2 are stored, the result is false.
            result = count == geofences.size();
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Enables or disables syncing the geofences from the server.
     * When disabled, the stored server geofences are removed.
     * @param context  Context of current location
     * @param useSync - True to sync the geofences
     */
    @KitLocateInterface
    public static void setSyncGeofence(final Context context, final boolean useSync){

        new Thread(new Runnable() {
            @Override
            public void run() {

                PrefsStore settings = new PrefsStore(context);

                TriStateOption rawSync = settings.readState(KLConstants.SYNC_GEOFENCE);
                // Logs when nothing was set explicitly before or the value changes; the write
                // below happens every time.
                if (rawSync.isDefault() || rawSync.getBooleanValue() != useSync) {
                    if (!useSync) {
                        settings.logEvent("GEOFENCING_SYNC",  "0", KLConstants.LOG_GEOFENCE_SET);
                    }else{
                        settings.logEvent("GEOFENCING_SYNC",  "1", KLConstants.LOG_GEOFENCE_SET);
                    }
                }
                settings.put(KLConstants.SYNC_GEOFENCE, TriStateOption.fromFlags(useSync, false));

                if (useSync){
                    // Sends the SyncGeo event only when the stored server geofences still hold the
                    // default value.
                    if(settings.readString(KLConstants.settingFirstVersion).equalsIgnoreCase(KLConstants.settingFirstVersion.getValue())){
                        EventTracker events = new EventTracker(context);
                        events.event("SyncGeo").send();
                    }
                }else{
                    // If syncGeofence disabled, delete stored if any exists
                    settings.remove(KLConstants.settingFirstVersion);
                    // User geofences are left untouched; only SERVER ones and their stored raw
                    // value are removed.
                    settings.deleteBySource(KLGeofence.Source.SERVER);
                }
            }
        }).start();
    }

    /**
     * Registers the periodic location feature for the App.
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void registerPeriodicLocation(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registration runs on a new thread, so it may not have taken effect when this
                // method returns.
                PeriodicFeature.getInstance().setEnabled(context, true);
            }
        }).start();
    }

    /**
     * Set the minimum time interval between two periodic updates.
     * A negative value restores the default.
     * @param context  Context of current location
     * @param requestedTimeInSeconds time interval
     */
    @KitLocateInterface
    public static void setPeriodicMinimumTimeInterval(final Context context, final float requestedTimeInSeconds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                float resultInSeconds = requestedTimeInSeconds;

                long minTime;
                // The old value is read before the write below, so the change check compares
                // against it.
                Long minTimeSaved = settings.readLong(KLConstants.PERIODIC_MINIMUM_TIME);
                Boolean subResult = settings.hasValue(KLConstants.PERIODIC_MINIMUM_TIME);
                if(requestedTimeInSeconds >= 0){
                    // The interval is stored in milliseconds; 0 is accepted as is.
                    minTime = TimeUtils.toMillis(requestedTimeInSeconds);
                }else{
                    minTime = KLConstants.PERIODIC_MINIMUM_TIME.getValue();
                    // The default is stored in milliseconds and converted back, so the log always
                    // reports seconds.
                    resultInSeconds = TimeUtils.toSeconds(minTime);
                }
                settings.put(KLConstants.PERIODIC_MINIMUM_TIME, minTime);

                // Logs when nothing was stored before or the stored value changed.
                if(!subResult || minTimeSaved != minTime) {
                    settings.logEvent("PERIODIC_MINIMUM_TIME", String.valueOf(resultInSeconds), KLConstants.LOG_SETTINGS);
                }
            }
        }).start();
    }

    /**
     * Set the minimum distance between two periodic updates.
     * A negative value restores the default.
     * @param context  Context of current location
     * @param requestedDistanceInMeters distance between two updates
     */
    @KitLocateInterface
    public static void setPeriodicMinimumDistance(final Context context, final float requestedDistanceInMeters){

        new Thread(new Runnable() {
            @Override
            public void run() {

                PrefsStore settings = new PrefsStore(context);

                float minDistance = requestedDistanceInMeters;
                Float minDistanceSaved = settings.readFloat(KLConstants.PERIODIC_MINIMUM_DISTANCE);
                Boolean subResult = settings.hasValue(KLConstants.PERIODIC_MINIMUM_DISTANCE);

                // Only negative values are replaced by the default; 0 is stored as given.
                if(minDistance < 0){
                    minDistance = KLConstants.PERIODIC_MINIMUM_DISTANCE.getValue();
                }
                settings.put(KLConstants.PERIODIC_MINIMUM_DISTANCE, minDistance);

                if(!subResult || minDistanceSaved != minDistance) {
                    settings.logEvent("PERIODIC_MINIMUM_DISTANCE", String.valueOf(minDistance), KLConstants.LOG_PERIODIC_SETTINGS);
                }
            }
        }).start();
    }

    /**
     * Set whether both the minimum time and the minimum distance are required between periodic updates
     * @param context  Context of current location
     * @param useBoth - True if both time and distance have to be reached for the location to be registered
     */
    @KitLocateInterface
    public static void setPeriodicBothDistanceAndTimeRequired(final Context context, final boolean useBoth){
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                // Reads the previous value with a fallback built from
                // PERIODIC_BOTH_REQUIRED_DEFAULT, so the first call compares against the effective
                // default.
                TriStateOption previousValue = settings.readState(KLConstants.PERIODIC_BOTH_REQUIRED.setValue(TriStateOption.fromFlags(settings.readFlag(KLConstants.PERIODIC_BOTH_REQUIRED_DEFAULT), true)));
                TriStateOption newValue = TriStateOption.fromFlags(useBoth, false);
                settings.put(KLConstants.PERIODIC_BOTH_REQUIRED, TriStateOption.fromFlags(useBoth, false));
                // Logs only when the state code changes; the value is written whether or not it
                // did.
                if(!previousValue.hasSameCode(newValue)) {
                    settings.logEvent("PERIODIC_BOTH_TIME_AND_DISTANCE_REQUIRED", String.valueOf(useBoth), KLConstants.LOG_PERIODIC_SETTINGS);
                }
            }
        }).start();
    }

    /**
     * Unregister the periodic location feature for the App.
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void unregisterPeriodicLocation(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                PeriodicFeature.getInstance().setEnabled(settings, true);
            }
        }).start();
    }

    /**
     * Register the Geofencing feature for the App.
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void registerGeofencing(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                GeofenceFeature.getInstance().setEnabled(context, true);
            }
        }).start();
    }

    /**
     * Unregister the Geofencing feature for the App.
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void unregisterGeofencing(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                GeofenceFeature.getInstance().setEnabled(settings, true);
            }
        }).start();
    }

    /**
     * Parameter to determine if the Accelerometer sensor should be used (idle mode)
     *
     * @param context  Context of current location
     * @param use True = The accelerometer is used
     */
    @KitLocateInterface
    public static void setKitLocateUseAccelerometer(final Context context, final boolean use){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);

                TriStateOption originalValue;
                // Falls back to DEFAULT_TRUE when nothing is stored.
                originalValue = settings.readState(KLConstants.USE_ACCELEROMETER.setValue(TriStateOption.DEFAULT_TRUE));

                // A default state counts as different, so the first explicit call logs even when
                // it passes true.
                if (originalValue.isDefault() || originalValue.getBooleanValue() != use) {
                    if (use) {
                        settings.logEvent("FUN_IDLE_MODE", "1", KLConstants.LOG_SETTINGS);
                    }else{
                        settings.logEvent("FUN_IDLE_MODE", "0", KLConstants.LOG_SETTINGS);
                    }
                }
                settings.put(KLConstants.USE_ACCELEROMETER, TriStateOption.fromFlags(use, false));
            }
        }).start();
    }

    /**
     * Use this method to set a custom drawable for the status bar indicator. An unknown drawable name removes the custom icon.
     * @param context  Context of current location
     * @param iconResource Ex.: "ic_home_black_24dp"
     */
    @KitLocateInterface
    public static void setKitLocateIndicatorIcon(final Context context, final String iconResource){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);

                String localResource = iconResource;
                if(iconResource != null){
                    // Resolves the name among the app's own drawables; the name is stored, not the
                    // resource ID.
                    int resFound = context.getResources().getIdentifier(localResource, "drawable", context.getPackageName());
                    // getIdentifier returns 0 for an unknown name, which is then handled like null
                    // and clears the setting.
                    if(resFound == 0){
                        localResource = null;
                    }
                }
                if (localResource != null){
                    settings.put(KLConstants.INDICATOR_ICON, localResource);
                }else {
                    settings.remove(KLConstants.INDICATOR_ICON);
                }
            }
        }).start();
    }

    /**
     * Use this method to set a custom drawable for the message icon. An unknown drawable name removes the custom icon.
     * @param context  Context of current location
     * @param resourceName Ex.: "ic_home_black_24dp"
     */
    @KitLocateInterface
    public static void setKitLocateMessageIcon(final Context context, final String resourceName){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);

                String localResource = resourceName;
                if(resourceName != null){
                    // Same lookup as setKitLocateIndicatorIcon: an unknown or null name removes
                    // MESSAGE_ICON.
                    int resFound = context.getResources().getIdentifier(localResource, "drawable", context.getPackageName());
                    if(resFound == 0){
                        localResource = null;
                    }
                }
                if (localResource != null){
                    settings.put(KLConstants.MESSAGE_ICON, localResource);
                }else {
                    settings.remove(KLConstants.MESSAGE_ICON);
                }
            }
        }).start();
    }

    /**
     * Use this method to enable or disable the sample indicator.
     * @param context  Context of current location
     * @param use {@link boolean} TRUE : Enable the display / FALSE: Disable the display
     */
    @KitLocateInterface
    public static void setKitLocateIndicatorSample(Context context, boolean use){
        // Passing null texts keeps any texts stored by earlier calls.
        setKitLocateIndicatorSample(context, use, null, null);
    }

    /**
     * Use this method to enable or disable the sample indicator.
     * @param context  Context of current location
     * @param use {@link boolean} TRUE : Enable the display / FALSE: Disable the display
     * @param titleText {@link String} Title shown on the indicator, ignored if null
     * @param contentText {@link String} Text to display in the content of the indicator, ignored if null
     */
    @KitLocateInterface
    public static void setKitLocateIndicatorSample(final Context context, final boolean use, final String titleText, final String contentText){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                // The flag is always written, but a null text leaves the previous stored text in
                // place instead of clearing it.
                settings.put(KLConstants.INDICATOR_SAMPLE, use);
                if(titleText != null){
                    settings.put(KLConstants.notificationTitle, titleText);
                }
                if(contentText != null){
                    settings.put(KLConstants.samplingNotificationText, contentText);
                }
            }
        }).start();
    }

    /**
     * Use this method to enable or disable the IDLE indicator.
     * @param context  Context of current location
     * @param use {@link boolean} TRUE : Enable the display / FALSE: Disable the display
     */
    @KitLocateInterface
    public static void setKitLocateIndicatorIDLE(Context context, boolean use){

        setKitLocateIndicatorIDLE(context, use, null, null, null);
    }

    /**
     * Use this method to enable or disable the IDLE indicator.
     * @param context  Context of current location
     * @param use {@link boolean} TRUE : Enable the display / FALSE: Disable the display
     * @param titleText {@link String} Title shown on the indicator, ignored if null
     * @param contentText {@link String} Text to display in the content of the indicator, ignored if null
     * @param contentTextBig {String} Longer text to display in the content of the indicator, ignored if null
     */
    @KitLocateInterface
    public static void setKitLocateIndicatorIDLE(final Context context, final boolean use, final String titleText, final String contentText, final String contentTextBig){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                // Same rule as the sample indicator: each null text keeps its earlier stored
                // value.
                settings.put(KLConstants.INDICATOR_IDLE, use);
                if(titleText != null){
                    settings.put(KLConstants.INDICATOR_IDLE_TITLE, titleText);
                }
                if(contentText != null){
                    settings.put(KLConstants.idleModeText, contentText);
                }
                if(contentTextBig != null){
                    settings.put(KLConstants.idleModeLongText, contentTextBig);
                }
            }
        }).start();
    }

    /**
     * Set a stub Android Location object.
     * @param context  Context of current location
     * @param location Locations to be set and stored
     */
    @KitLocateInterface
    public static void setStubLocation(Context context, Location location){
        KLLocationValue samplePosition;
        samplePosition = new KLLocationValue(context, location);
        // The returned Future is dropped, so callers of this overload cannot wait, and cannot tell
        // if the value was ignored because stub locations are disabled.
        setStubLocation(context, samplePosition);
    }

    /**
     * Set a stub location value. Only applied when stub locations are enabled in the settings.
     * @param context  Context of current location
     * @param locationValue Object that contains location and extra information
     * @return Future for a completed operation, or null if stub locations are not enabled
     */
    @KitLocateInterface
    public static Future<Void> setStubLocation(final Context context, final KLLocationValue locationValue){
        Future<Void> future = null;
        final PrefsStore settings = new PrefsStore(context);

        // The enabled flag is checked on the caller's thread at call time, not when the task runs.
        boolean isStubEnabled = settings.readFlag(KLConstants.STUB_LOCATION_ENABLED);
        if (isStubEnabled) {
            FutureTask<Void> fut = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    return execute();
                }

                private Void execute() throws Exception {
                    LocationController.getInstance().storeStubLocation(context, settings, locationValue);
                    return null;
                }
            });
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(fut);
            executor.shutdown();
            future = fut;
        }
        // Null when stub locations are disabled, so callers must null-check before get().
        return future;
    }

    /**
     * Removes the stored stub location
     * @param context  Context of current location
     * @return Future for a completed operation
     */
    @KitLocateInterface
    public static Future<Void> clearStubLocation(final Context context){
        // Not gated on the stub-enabled flag, so clearing always runs.
        FutureTask<Void> fut = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return execute();
            }

            private Void execute() {
                PrefsStore settings = new PrefsStore(context);
                LocationController.getInstance().clearStubLocation(settings, true);
                return null;
            }
        });

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(fut);
        executor.shutdown();

        return fut;
    }

}
