/*
 * Runs as a singleton feature that decides, on each iteration, whether the current location goes
 * to the periodic callback, and that sets the wait before the next run. createReport reads the
 * minimum time, the minimum distance and the both-required choice from PrefsStore, and compares
 * the new location with the one in slot 3002. A qualifying location is saved to that slot before
 * the callback is notified. onReset empties the slot, so the next found location is reported at
 * once. Enable changes pass to BaseFeature's status helpers under the name FUN_PERIODIC.
 */
package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

/**
 * Reports the location periodically, once the minimum time, the minimum distance, or both when
 * so set through KLLocation, have passed since the last report. Slot 3002 holds the location last
 * reported.
 */
public class PeriodicFeature extends BaseFeature {

    /**
     * The single instance, created on first use by getInstance.
     */
    private static PeriodicFeature instance = null;

    public static synchronized PeriodicFeature getInstance() {
        if (instance == null) {
            instance = new PeriodicFeature();
        }
        return instance;
    }

    @Override
    public ExpiringValue<TriStateOption> getFeatureKey() {
        return KLConstants.periodicFeatureKey;
    }

    @Override
    protected void onEnabledChangedContext(Context context, boolean defaultValue) {
        applyStatus(context, defaultValue, "FUN_PERIODIC");
    }

    @Override
    protected void onEnabledChanged(PrefsStore prefs, boolean defaultValue) {
        applyStatusTo(prefs, defaultValue, "FUN_PERIODIC");
    }

    @Override
    public void onReset(PrefsStore prefs) {
        // With slot 3002 empty, the next found location counts as passing both the time and the
        // distance check.
        prefs.removeEntry(3002L);
    }

    @Override
    public IterationParams createReport(Context context, PrefsStore prefs, LocationSnapshot snapshot) {
        // The result is returned even when the feature is disabled; it then only carries its label
        // and type.
        IterationParams result = new IterationParams("KLFeaturePeriodic: ", IterationParams.FeatureType.PERIODIC);
        if (readEnabled(prefs)) {
            long minTime = prefs.getLong(KLConstants.PERIODIC_MINIMUM_TIME);
            float minDistance = prefs.getFloat(KLConstants.PERIODIC_MINIMUM_DISTANCE);
            // The stored tri-state is read against a default taken from the
            // PERIODIC_BOTH_REQUIRED_DEFAULT flag. getBooleanValue then picks AND or OR for the
            // two checks below.
            boolean both = prefs.readState(KLConstants.PERIODIC_BOTH_REQUIRED.setValue(
                    TriStateOption.fromFlags(prefs.readFlag(KLConstants.PERIODIC_BOTH_REQUIRED_DEFAULT), true))).getBooleanValue();
            KLLocationValue location = snapshot.getRequest().getLocation();
            // A request without a found location reports nothing, but the waiting time below is
            // still set.
            if (KLLocationValue.isLocationFound(location)) {
                KLLocationValue last = prefs.readLocation(3002L, null);
                // Example: minTime is 60000 and the last report was received 45000 ms ago, so
                // timeReached is false.
                boolean timeReached = last == null || LocateHelper.now() - last.getReceivedTimeInMilliseconds() >= minTime;
                boolean distanceReached = last == null || TimeUtils.distance(context, location, last, false, false) >= minDistance;
                // Continuing the example: both is false and the distance is 120 m against a
                // minimum of 100 m, so the location is reported. With both true, it would wait.
                if (both ? (timeReached && distanceReached) : (timeReached || distanceReached)) {
                    // The location is saved first, so the next iteration measures time and
                    // distance from this report.
                    prefs.saveLocation(3002L, location);
                    CallbackNotifier.notifyPeriodicLocation(context, location);
                }
            }
            // A stored minimum time sets the pace; without one the configured wait applies.
            if (minTime > 0) {
                // Example: a minTime of 0 leaves the result's default waiting time unchanged.
                result.setResultWaitingTime(minTime);
            }
        }
        return result;
    }
}
