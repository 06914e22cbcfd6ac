/*
 * Lazily created singleton that decides which location to return for a request and keeps stub and
 * cached locations in preferences. getLocation first tests a value built by
 * KLLocationValue(context, true) against an age window. If that fails, it gathers two lists from
 * the LocationCache and lets LocationSelector choose. An optional ResultFactory may then override
 * the choice, which is recorded on success before the first list is marked loaded. The stub
 * methods keep the STUB_LOCATION_SET flag in step with the STUB_LOCATION_ENABLED setting, and the
 * stub, lookup and storage methods are synchronized on the single instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Pair;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.Date;

public class LocationController {
    private static String logTag = LocationController.class.getSimpleName() + ": ";

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static LocationController instance = null;
    //region Members
    private final LocationCache history;
    private final LocationSelector selector;
    //endregion Members

    //region Constructor
    private LocationController() {
        history = new LocationCache(15);
        selector = new LocationSelector();
    }
    //endregion Constructor

    //region Properties
    public LocationCache getCache() {
        return history;
    }
    //endregion Properties

    public boolean handleLocationIntent(Context context, Intent intent) {
        // Returns true only when the intent carries a location extra; that location is added to
        // the cache with the flag false, and intents without the extra are left untouched.
        if (intent.hasExtra("location")) {
            Location location = (Location) intent.getExtras().get("location");

            getCache().addLocation(context, location, false);
            return true;
        }
        return false;
    }

    //region Singleton
    public static synchronized LocationController getInstance() {
        // Synchronized on the class, so concurrent first calls still build only one controller.
        if (instance == null) {
            instance = new LocationController();
        }
        return instance;
    }
    //endregion Singleton

    //region Methods
    public synchronized boolean tryClearStub(PrefsStore prefs)
    {
        // Returns true only while a stub is marked set and stubs are still enabled; a stub marked
        // set after stubs were disabled has its flag cleared and committed, so later calls return
        // false without writing.
        if (prefs.getBoolean(KLConstants.STUB_LOCATION_SET)) {
            if (!prefs.isEnabled(KLConstants.STUB_LOCATION_ENABLED)) {
                prefs.setBoolean(KLConstants.STUB_LOCATION_SET, false);
                prefs.commit();
            } else {
                return true;
            }
        }
        return false;
    }

    public synchronized void storeStubLocation(Context context, PrefsStore prefs, KLLocationValue location)
    {
        // Does nothing for a null location, when stubs are disabled, or when the location equals
        // the one already stored under key 3009L, so repeating the same stub neither rewrites nor
        // re-reports it.
        if ((location != null) && prefs.isEnabled(KLConstants.STUB_LOCATION_ENABLED)) {
            if (!location.isEqual(prefs.readLocation(3009L, null))) {
                prefs.setBoolean(KLConstants.STUB_LOCATION_SET, true);
                prefs.commit();
                // A non-positive accuracy is replaced before storing and reporting, so an accuracy
                // of 0 is stored and reported as 10.
                if (location.getAccuracyInMeters(context, false) <= 0) {
                    location.setAccuracy(10);
                }
                prefs.writeLocation(3009L, location);
                prefs.reportValues("STUB_LOCATION", new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracyInMeters(context, false))}, KLConstants.STUB_LOCATION_LOG);
            }
        }
    }

    public synchronized void clearStubLocation(PrefsStore prefs, boolean send) {
        // With stubs disabled the flag is left as it is; send only controls whether a CLEAR report
        // is made before the flag is cleared.
        if (prefs.isEnabled(KLConstants.STUB_LOCATION_ENABLED)) {
            if (send) {
                prefs.report("STUB_LOCATION", "CLEAR", KLConstants.STUB_LOCATION_LOG);
            }
            prefs.setBoolean(KLConstants.STUB_LOCATION_SET, false);
            prefs.commit();
        }
    }

    public synchronized KLLocationValue getLocation(Context context, boolean cache_used, long msg_sent_time, boolean wait_holy_grail, ResultFactory factory, LocationTrigger trigger) {
        System.currentTimeMillis();

        PrefsStore prefs = new PrefsStore(context);
        // Oldest acceptable received time: msg_sent_time 100000 with MAX_LOCATION_AGE 30000 gives
        // 70000, so a value received at 65000 is rejected, while one at 80000 passes if it is not
        // later than LocateHelper.now().
        long threshold_time = msg_sent_time - prefs.getLong(KLConstants.MAX_LOCATION_AGE);

        KLLocationValue cached_value = new KLLocationValue(context, true);
        // The upper bound also rejects a value whose received time lies ahead of the current time.
        boolean is_cached_valid = KLLocationValue.isLocationFound(cached_value)
                && (cached_value.getReceivedTimeInMilliseconds() >= threshold_time)
                && (cached_value.getReceivedTimeInMilliseconds() <= LocateHelper.now());
        if (!is_cached_valid) {
            cached_value = null;
        }

        // The fourth argument is true when the first value passed or cache_used is false, and the
        // last is true only for a non-null trigger other than REQUESTED_LOCATION.
        Pair<ArrayList<KLLocationValue>, ArrayList<KLLocationValue>> locations = getCache().collectLocations(prefs, System.currentTimeMillis(), wait_holy_grail,
                is_cached_valid || !cache_used, threshold_time, (trigger != null && trigger != LocationTrigger.REQUESTED_LOCATION));

        ArrayList<KLLocationValue> locations_first = locations.first;
        ArrayList<KLLocationValue> locations_second = locations.second;

        boolean found = false;
        if (trigger != null)
            trigger.allowsResult();
        KLLocationValue location = null;
        // A valid first value bypasses the selector, so found stays false unless the factory below
        // sets it, and then nothing is recorded.
        if (cached_value != null) {
            location = cached_value;
        } else {
            // SELECT A PREFERRED LOCATION
            KLLocationValue manual_location = prefs.readLocation(3001L, null);
            // The location read from key 3001L is the selector's reference location; a null
            // selector result is treated as not found with no location.
            LocationResult result = selector.selectLocation(context, prefs, manual_location, locations_first, locations_second, trigger);
            if (result == null) {
                result = new LocationResult();
            }
            found = result.isFound();
            location = result.getLocation();
        }

        // region If invalid location is returned, convert it to null!
        if (!KLLocationValue.isLocationFound(location)) {
            location = null;
        }
        //endregion If invalid location is returned, convert it to null!

        if (factory != null) {
            // When a factory is given it has the last word: its result replaces both location and
            // found, and a null result clears both.
            LocationResult result = factory.create(context, location);
            if (result != null) {
                location = result.getLocation();
                found = result.isFound();
            } else {
                location = null;
                found = false;
            }
        }

        // Keeps the rule that a success always carries a location, whatever the factory returned.
        if (found && location == null) {
            found = false;
        }

        if (found) {
            // Recording happens only on success; is_cached_valid tells recordLocation whether the
            // age-checked first value had passed.
            prefs.recordLocation(location, is_cached_valid);
            LocationController.getInstance().shouldStore(prefs, location);
        }

        // Mark locations loaded
        getCache().loadLocations(locations_first, found);

        return location;
    }

    public synchronized KLLocationValue getCachedLocation(Context context, KLLocationValue default_value, boolean always_retrieve) {
        PrefsStore prefs = new PrefsStore(context);

        // When resolveLocation yields null, null is returned without any of the checks below.
        KLLocationValue original_value = prefs.resolveLocation(default_value);

        if (original_value != null) {
            // Lifts the received time up to the stored floor, so a value received at 1000 with a
            // floor of 5000 ends up at 5000; the floor is applied before the age check below, so a
            // lifted value can pass it.
            if (prefs.getBoolean(KLConstants.RECEIVED_TIME_FLOOR_ACTIVE)) {
                long time = prefs.getLong(KLConstants.RECEIVED_TIME_FLOOR);
                if (time > original_value.getReceivedTimeInMilliseconds()) {
                    original_value.setReceivedTime(new Date(time));
                }
            }

            // With always_retrieve the value is never reset for age; an unfound value is instead
            // passed to readLocation for key 3001L.
            if (always_retrieve) {
                if (!original_value.isLocationFound()) {
                    prefs.readLocation(3001L, original_value);
                }
            }
            else if (original_value.isOlderThanMaxAge(prefs)) {
                // Reset the cached value when it is too old
                original_value.reset();
            }
        }

        return original_value;
    }

    public synchronized boolean shouldStore(PrefsStore prefs, KLLocationValue location) {
        // True when the location is empty or already exists in history
        boolean should_store = !location.isNotEmpty() || (prefs.findLocationId(location) != -1);
        // The age check takes precedence: an old location returns false even when it is empty or
        // already known.
        if (location.isOlderThanMaxAge(prefs)) {
            return false;
        } else {
            return should_store;
        }
    }
    //endregion Methods
}
