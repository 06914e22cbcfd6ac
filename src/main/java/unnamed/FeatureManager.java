package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;

public class FeatureManager {
    /**
     * Features evaluated before all others.
     */
    public static ArrayList<BaseFeature> primaryFeatures = new ArrayList<BaseFeature>() {
        {
            add(DrivingDetection.getInstance());
        }
    };

    /**
     * Features are evaluated in this order.
     */
    public static ArrayList<BaseFeature> features = new ArrayList<BaseFeature>() {
        {
            add(PeriodicFeature.getInstance());
            add(GeofenceFeature.getInstance());
            add(DrivingDetection2.getInstance());
            add(ParkingDetection.getInstance());
        }
    };

    /**
     * Resets all features.
     *
     * @param context
     *            Context
     */
    public static void prepareFeatures(Context context) {

        // Reset
        PrefsStore prefStore = new PrefsStore(context);
        // Resets only features. primaryFeatures are not reset.
        for (BaseFeature feature : features) {
            feature.onReset(prefStore);
        }
    }

    /**
     * Is any feature active.
     *
     * @param prefStore
     *            Preference store
     */
    public static boolean isAnyFeatureActive(PrefsStore prefStore) {
        // Looks only at features, not at primaryFeatures.
        for (BaseFeature feature : features) {
            if (feature.readEnabled(prefStore)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enable and disable all features and conclude their state based on the new
     * global setting.
     *
     * @param prefStore
     *            Preference store
     * @param active
     *            Global enable / disable state
     */
    public static void notifyFeatures(PrefsStore prefStore, boolean active) {
        for (BaseFeature feature : features) {
            feature.setEnabled(prefStore, active);
        }
    }

    /**
     * Prepare input and prepare all configured parameter sets.
     *
     * @param context
     *            Context
     * @param request
     *            Request
     */
    public synchronized static void runFeatureIteration(Context context, IterationInput request) {

        // Configuration context
        final PrefsStore prefStore = new PrefsStore(context);

        SyncState.serviceLock.release();

        if (LocateHelper.isFeatureActive(prefStore)) {
            // Collect data from request
            if (request.isActive() && request.getLocation() != null) {
                // The location is stored only if the request is active, has a location and the
                // flag is enabled.
                if (prefStore.isEnabled(KLConstants.updateLastSeenLocation)) {
                    // Update last seen
                    prefStore.setLastLocation(request.getLocation(), true);
                }
            }

            // Determine time until next sleep expires and take appropriate
            // action
            long sleepMillis = LocateHelper.getNextSquelchTime(prefStore);
            // This flag marks a sleep already in progress, so the squelch start and the wake-up
            // are each tracked once.
            final boolean isNewSleep = prefStore.getBoolean(KLConstants.settingSquelchSleeping);
            if (sleepMillis > 0) {

                // Sleep period still running
                sleepAndSquelch(context, prefStore, sleepMillis, isNewSleep);
            } else {
                // Reset sleep flag
                if (isNewSleep) {
                    prefStore.track("ALERT_SQUELCH", "AWAKE", KLConstants.SQUELCH_ALERT_LOG);
                }
                // Cleared on every awake iteration.
                prefStore.setValue(KLConstants.settingSquelchSleeping, false);

                AppLogger.log(context, "Background location services iteration");

                // Iterate over features
                final ArrayList<IterationParams> iterationParameterOptions = new ArrayList<IterationParams>();

                // Iteration context fills itself with reusable data
                final LocationSnapshot iterationContext = new LocationSnapshot(context, prefStore, request);

                // Primary features
                collectIterationParams(context, prefStore, primaryFeatures, iterationParameterOptions, iterationContext);

                // Add secondary features
                collectIterationParams(context, prefStore, features, iterationParameterOptions, iterationContext);

                // Source data for feature manager
                long currentProblemCounter = IterationParams.getProblemCounter(prefStore);
                // This value is the starting cap for the merged waiting time.
                long awakeTime = TimeProvider.getWaitingTime(prefStore);

                // Collect all results and react
                IterationParams featureManagerIterationParameters = new IterationParams(prefStore,
                    "KLFeatureManager: ", awakeTime, currentProblemCounter,
                    KLLocationValue.isLocationFound(request.getLocation()), iterationParameterOptions,
                    request.getLocation(), true);
                // Checked on every iteration, so the service runs only while some merged feature
                // asks for a longer activity window.
                if (featureManagerIterationParameters.isLongerActivityRecognitionWindow()) {
                    MotionDetectorManager.getInstance().start(context);
                } else {
                    MotionDetectorManager.getInstance().stop();
                }
                if (featureManagerIterationParameters.isForceIteration()) {
                    KitLocateInitializer.forceLocationCall(context, 0.0F);
                }
            }
        }
    }

    /**
     * Collects the parameters of the given features.
     *
     * @param context
     *            Context
     * @param prefStore
     *            Preference store
     * @param features
     *            Features to evaluate
     * @param parameterOptions
     *            Receives the parameters
     * @param recollectState
     *            Iteration context
     */
    private static void collectIterationParams(Context context, final PrefsStore prefStore,
            ArrayList<BaseFeature> features, ArrayList<IterationParams> parameterOptions,
            final LocationSnapshot recollectState) {

        // Determine results on all registered features
        for (final BaseFeature feature : features) {
            // A null report is neither saved nor merged.
            IterationParams params = feature.createReport(context, prefStore, recollectState);
            if (params != null) {
                parameterOptions.add(params);
            }
        }
    }

    /**
     * @param context
     *            Context
     * @param prefStore
     *            Preference store
     * @param sleepMillis
     *            Remaining sleep time
     * @param isNewSleep
     *            Whether the sleep was already flagged
     */
    private static void sleepAndSquelch(Context context, PrefsStore prefStore, long sleepMillis, boolean isNewSleep) {
        AppLogger.log(context, "Background location services sleeping for " + String.valueOf(sleepMillis)
                + " milliseconds");

        // The squelch set replaces the merged set. It keeps idle avoided and the location window
        // long, and its wait is the remaining sleep.
        IterationParams squelch = new IterationParams("KLFeatureManager:  Sequelch",
                IterationParams.FeatureType.FEATURE_MANAGER);
        squelch.setAvoidIdle(prefStore, true, "Squelch");
        squelch.setLongerLocationWindow(prefStore, true, "Squelch");
        squelch.setResultWaitingTime(sleepMillis);
        squelch.storeExecutionTime(prefStore);

        // Tracked only on the first iteration of a sleep.
        if (!isNewSleep) {
            prefStore.track("ALERT_SQUELCH", String.valueOf(sleepMillis), KLConstants.SQUELCH_ALERT_LOG);
        }

        // set flag from the remaining time
        prefStore.setValue(KLConstants.settingSquelchSleeping, true);
    }
}
