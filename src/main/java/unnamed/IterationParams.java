package unnamed;

import android.database.Cursor;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parameters used from the different features within a Feature evaluation
 * iteration.
 */
public class IterationParams implements Serializable {

    /**
     * FeatureInputTypes.
     */
    public enum FeatureType {
        /**
         * Ids are given explicitly rather than taken from ordinal(), so reordering constants keeps
         * them stable. 6 is not assigned.
         */
        FEATURE_MANAGER(0),

        GEOFENCE(1),

        DRIVING_DETECTION(2),

        PERIODIC(3),

        SOCIAL(4),

        UNKNOWN(5),

        PARKING_DETECTION(7),

        INTERNAL_DRIVING_DETECTION(8);

        private int value;

        FeatureType(int value) {
            this.value = value;
        }

        /**
         * @return numeric id of the feature type
         */
        public final int getValue() {
            return value;
        }
    }

    /**
     * Name of the creator, used for tracking.
     */
    private String creator;

    /**
     * Setters pass featureId.getValue() into tracking text, so this must be non-null before a
     * setter is called with true.
     */
    private FeatureType featureId;

    /**
     * Only the setter, problem escalation and the cursor readers set this flag. The merging
     * constructor does not OR it in from features.
     */
    private boolean longerLocationWindow;

    /**
     * Location is needed in a critical area.
     */
    private boolean criticalArea;

    /**
     * Open Wi-Fi for locating.
     */
    private boolean openWifi;

    /**
     * Use GPS for locating.
     */
    private boolean openGps;

    /**
     * Do not idle for the time.
     */
    private boolean avoidIdle;

    /**
     * Current failcount.
     */
    private long currentProblemCounter;

    /**
     * Keep WIFI and GPS on.
     */
    private boolean wifiAndGpsRemain;

    /**
     * Flag that problem may exists (intensive search with location not yielding
     * a result).
     */
    private boolean problem;

    /**
     * Waiting time until a new iteration. The feature manager takes the
     * smallest value of all features.
     */
    private long resultWaitingTime;

    /**
     * The last time these parameters were stored.
     */
    private long lastExecutionTime;

    /**
     * Keep activity detection on for a while.
     */
    private boolean longerActivityRecognitionWindow;

    /**
     * Force another location iteration.
     */
    private boolean forceIteration;

    /**
     * Initialization of a new evaluation iteration.
     *
     * @param featureId
     *            Feature Id
     */
    public IterationParams(FeatureType featureId) {
        // creator stays null. Tracking text from the setters then shows "null".
        initialize(null, featureId);
    }

    /**
     * Initialization of a new evaluation iteration.
     *
     * @param tag
     *            Creator tag
     * @param featureId
     *            Feature Id
     */
    public IterationParams(String tag, FeatureType featureId) {
        initialize(tag, featureId);
    }

    /**
     * Initialization of a new evaluation iteration for the feature manager,
     * merging the parameters of all features.
     */
    public IterationParams(PrefsStore prefStore, String tag, long currentTime, long currentProblemCounter,
            boolean hasLocation, ArrayList<IterationParams> parameterOptions, KLLocationValue currentLocation,
            boolean recollect) {

        // Reset
        initialize(tag, FeatureType.FEATURE_MANAGER);

        // Only declare current problem counter which starts current loop
        this.currentProblemCounter = currentProblemCounter;

        // All others evaluate starting with 0 wherefrom the maximum is
        // determined
        this.avoidIdle = false;
        this.criticalArea = false;
        this.openGps = false;
        this.openWifi = false;
        this.problem = false;
        this.wifiAndGpsRemain = false;
        // The wait starts at the caller's value instead of Long.MAX_VALUE, so features can only
        // lower it. Problem handling may lower it further, and then a 15000 ms floor applies.
        this.resultWaitingTime = currentTime;
        this.longerActivityRecognitionWindow = false;
        this.forceIteration = false;

        // First pass finds the smallest wait over all features, so the second pass compares every
        // feature against the final minimum rather than a partial one. With an empty list the wait
        // stays at currentTime and no flag is set.
        for (IterationParams current : parameterOptions) {
            this.resultWaitingTime = Math.min(resultWaitingTime, current.resultWaitingTime);
        }
        for (IterationParams parameterOption : parameterOptions) {
            // Every option is saved, whether or not its flags are merged below.
            registerFeature(prefStore, parameterOption);

            boolean include = false;
            // After the first pass no option is below the minimum, so this holds only for options
            // equal to it.
            if (this.resultWaitingTime >= parameterOption.resultWaitingTime) {
                include = true;
            } else {
                // Tolerance for merging features that wait longer than the minimum. Example:
                // minimum 30000 and tolerance 10000 merge a feature waiting 38000 but not one
                // waiting 45000.
                long delay = NumberParser.parseLong(prefStore.getValue(KLConstants.waitTimeMergeTolerance));
                if (delay > 0) {
                    // Waiting times within the tolerance are merged
                    if (parameterOption.resultWaitingTime != Long.MAX_VALUE) {
                        if ((parameterOption.resultWaitingTime - this.resultWaitingTime) <= delay) {
                            include = true;
                        }
                    } else {
                        include = true;
                    }
                } else {
                    // A negative tolerance merges only the features that hold the minimum wait.
                    if (delay == 0) {
                        // Any wait time may be regarded as equal
                        include = true;
                    }
                }
            }

            // Flags are OR-merged. One included feature can switch a flag on, and no feature can
            // switch it off. longerLocationWindow is not merged here.
            if (include) {
                this.avoidIdle |= parameterOption.avoidIdle;
                this.criticalArea |= parameterOption.criticalArea;
                this.openGps |= parameterOption.openGps;
                this.openWifi |= parameterOption.openWifi;
                this.problem |= parameterOption.problem;
                this.wifiAndGpsRemain |= parameterOption.wifiAndGpsRemain;
                this.longerActivityRecognitionWindow |= parameterOption.longerActivityRecognitionWindow;
                this.forceIteration |= parameterOption.forceIteration;
            }
        }

        // Handle location evaluation
        if (recollect) {
            // Handle problems (current location)
            handleLocationProblem(prefStore, hasLocation);
            // Include
            updateFromLocation(currentLocation);
        }

        // Lower bound of the waiting time
        this.resultWaitingTime = Math.max(this.resultWaitingTime, 15000L);

        // Store current time
        storeExecutionTime(prefStore);
    }

    /**
     * Opens Wi-Fi or GPS when they stay on and the location came from them.
     *
     * @param currentLocation
     *            Current location
     */
    private void updateFromLocation(KLLocationValue currentLocation) {
        // Acts only while wifiAndGpsRemain is set, and then dereferences currentLocation, so it
        // must be non-null.
        if (this.wifiAndGpsRemain) {
            if (!this.openWifi) {
                if (currentLocation.isProviderWifi()) {
                    this.openWifi = true;
                }
            }
            if (!this.openGps) {
                if (currentLocation.isProviderGPS()) {
                    this.openGps = true;
                }
            }
        }
    }

    /**
     * Handles location problem.
     *
     * @param prefStore
     *            Reference to preference store
     * @param hasLocation
     *            Has location
     */
    private void handleLocationProblem(PrefsStore prefStore, boolean hasLocation) {

        // Handle problem
        if (!this.problem) {
            // If no feature reported a problem, a missing location starts one and a found location
            // resets the counter to 0. If a feature did report a problem, the counter keeps
            // counting even when a location exists.
            if (!hasLocation) {
                setProblem(prefStore, true, "HandleProblem no location");
            } else {
                this.currentProblemCounter = 0;
            }
        }

        // Count
        if (this.problem) {
            // Example: a stored counter of 3 becomes 4 for this iteration.
            this.currentProblemCounter += 1;
        }

        // Observe potential problem and report
        if (this.currentProblemCounter > 0) {
            // Throttling: act on every iteration while the count is below problemAlwaysActCount, and
            // after that only when count % problemActInterval == 1. Example: 5 and 10 act at
            // counts 1 to 4, then at 11, 21 and 31. A divisor of 1 never matches, and 0 throws
            // ArithmeticException once the first test fails.
            if (this.currentProblemCounter < prefStore.getInt(KLConstants.problemAlwaysActCount)
                    || (this.currentProblemCounter % prefStore.getInt(KLConstants.problemActInterval)) == 1) {
                // Configure
                this.avoidIdle = true;

                // Configure waiting
                long waitTime = prefStore.getLong(KLConstants.problemWaitTime);
                // A negative configured wait leaves the wait unchanged. Otherwise it can only
                // lower the wait, and the 15000 ms floor still applies afterwards.
                if (waitTime >= 0) {
                    this.resultWaitingTime = Math.min(this.resultWaitingTime, waitTime);
                }

                // Escalate with the number of problems
                String status = "Avoid";
                // Escalation steps are nested: GPS and Wi-Fi, then critical area, then a longer
                // location window. A step is reached only when the counter exceeds every earlier
                // threshold too.
                if (this.currentProblemCounter > prefStore.getInt(KLConstants.problemOpenThreshold)) {
                    this.openGps = true;
                    this.openWifi = true;
                    status = "Open";
                    if (this.currentProblemCounter > prefStore.getInt(KLConstants.problemCriticalThreshold)) {
                        this.criticalArea = true;
                        status = "Criticial";
                        if (this.currentProblemCounter > prefStore.getInt(KLConstants.problemLongerThreshold)) {
                            this.longerLocationWindow = true;
                            status = "Longer";
                        }
                    }
                }
                // The status names the highest step reached.
                prefStore.track("LOCATION_PROBLEM", status + "(" + this.currentProblemCounter + ")",
                        KLConstants.LOCATION_PROBLEM_LOG);
            }
        }
    }

    private void registerFeature(PrefsStore prefStore, IterationParams parameterOption) {
        prefStore.saveIterationParams(parameterOption);
    }

    /**
     * All static readers load the FEATURE_MANAGER set last saved by storeExecutionTime. When
     * nothing is stored they return false or 0.
     */
    public static boolean hasLongerLocationWindow(PrefsStore prefStore) {
        IterationParams parameters = prefStore.loadIterationParams(FeatureType.FEATURE_MANAGER);
        if (parameters != null) {
            return parameters.longerLocationWindow;
        }
        return false;
    }

    public static long getProblemCounter(PrefsStore prefStore) {
        IterationParams parameters = prefStore.loadIterationParams(FeatureType.FEATURE_MANAGER);
        if (parameters != null) {
            return parameters.currentProblemCounter;
        }
        return 0;
    }

    public static boolean hasCriticalArea(PrefsStore prefStore) {
        IterationParams parameters = prefStore.loadIterationParams(FeatureType.FEATURE_MANAGER);
        if (parameters != null) {
            return parameters.criticalArea;
        }
        return false;
    }

    /**
     * Reads a setting directly and does not load the parameter set.
     */
    public static long getSavedTime(PrefsStore prefStore) {
        return prefStore.getLong(KLConstants.settingBatchWindowMs);
    }

    public static boolean hasOpenWifi(PrefsStore prefStore) {
        IterationParams parameters = prefStore.loadIterationParams(FeatureType.FEATURE_MANAGER);
        if (parameters != null) {
            return parameters.openWifi;
        }
        return false;
    }

    /**
     * Falls back to the configured waiting time when no set is stored.
     */
    public static long getResultWaitingTimeOrDefault(PrefsStore prefStore) {
        IterationParams parameters = prefStore.loadIterationParams(FeatureType.FEATURE_MANAGER);
        if (parameters != null) {
            return parameters.resultWaitingTime;
        }
        return TimeProvider.getWaitingTime(prefStore);
    }

    public static boolean hasAvoidIdle(PrefsStore prefStore) {
        IterationParams parameters = prefStore.loadIterationParams(FeatureType.FEATURE_MANAGER);
        if (parameters != null) {
            return parameters.avoidIdle;
        }
        return false;
    }

    public static boolean hasOpenGps(PrefsStore prefStore) {
        IterationParams parameters = prefStore.loadIterationParams(FeatureType.FEATURE_MANAGER);
        if (parameters != null) {
            return parameters.openGps;
        }
        return false;
    }

    public static boolean hasLongerActivityRecognitionWindow(PrefsStore prefStore) {
        IterationParams parameters = prefStore.loadIterationParams(FeatureType.FEATURE_MANAGER);
        if (parameters != null) {
            return parameters.longerActivityRecognitionWindow;
        }
        return false;
    }

    /**
     * Store execution time.
     *
     * @param prefStore
     *            Preference store
     */
    public void storeExecutionTime(PrefsStore prefStore) {
        // The time is stamped before saving, so the stored set carries its own execution time.
        this.lastExecutionTime = LocateHelper.now();
        prefStore.saveIterationParams(this);
    }

    @Override
    public String toString() {
        return "KLFeatureIterationParameters [creator=" + creator + ", featureId=" + featureId
                + ", bLongerLocationWindow=" + longerLocationWindow + ", bCriticalArea=" + criticalArea
                + ", bOpenWifi=" + openWifi + ", bOpenGPS=" + openGps + ", bAvoidIDLE=" + avoidIdle
                + ", lCurrentProblemCounter=" + currentProblemCounter + ", bWifiAndGPSRemain=" + wifiAndGpsRemain
                + ", bProblem=" + problem + ", lResultWaitingTime=" + resultWaitingTime + ", lastExecutionTime="
                + lastExecutionTime + ", bLongerActivityRecognitionWindow=" + longerActivityRecognitionWindow + "]";
    }

    public boolean isLongerLocationWindow() {
        return longerLocationWindow;
    }

    /**
     * Tracking happens only when a flag is switched on. Switching it off is stored silently.
     */
    public void setLongerLocationWindow(PrefsStore prefStore, boolean longerLocationWindow, String string) {
        // tracking only if turned on
        if (longerLocationWindow) {
            prefStore.track("PARAMS_LONG", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_LONG_LOG);
        }
        this.longerLocationWindow = longerLocationWindow;
    }

    public boolean isCriticalArea() {
        return criticalArea;
    }

    public void setCriticalArea(PrefsStore prefStore, boolean criticalArea, String string) {
        // tracking only if turned on
        if (criticalArea) {
            prefStore.track("PARAMS_CRITICAL", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_CRITICAL_LOG);
        }
        this.criticalArea = criticalArea;
    }

    public boolean isOpenWifi() {
        return openWifi;
    }

    public void setOpenWifi(PrefsStore prefStore, boolean openWifi, String string) {
        // tracking only if turned on
        if (openWifi) {
            prefStore.track("PARAMS_WIFI", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_WIFI_LOG);
        }
        this.openWifi = openWifi;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setOpenGps(PrefsStore prefStore, boolean openGps, String string) {
        // tracking only if turned on
        if (openGps) {
            prefStore.track("PARAMS_GPS", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_GPS_LOG);
        }
        this.openGps = openGps;
    }

    public boolean isLongerActivityRecognitionWindow() {
        return longerActivityRecognitionWindow;
    }

    public boolean isForceIteration() {
        return forceIteration;
    }

    public void setLongerActivityRecognitionWindow(PrefsStore prefStore, boolean longerActivityRecognitionWindow,
            String string) {
        // tracking only if turned on
        if (longerActivityRecognitionWindow) {
            prefStore.track("PARAMS_INTENSIVE_WALKING", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_INTENSIVE_WALKING_LOG);
        }
        this.longerActivityRecognitionWindow = longerActivityRecognitionWindow;
    }

    public void setForceIteration(PrefsStore prefStore, boolean forceIteration, String string) {
        // tracking only if turned on
        if (forceIteration) {
            prefStore.track("PARAMS_FORCE_ITERATION", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_FORCE_ITERATION_LOG);
        }
        this.forceIteration = forceIteration;
    }

    public boolean isAvoidIdle() {
        return avoidIdle;
    }

    public void setAvoidIdle(PrefsStore prefStore, boolean avoidIdle, String string) {
        // tracking only if turned on
        if (avoidIdle) {
            prefStore.track("PARAMS_AVOID", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_AVOID_LOG);
        }
        this.avoidIdle = avoidIdle;
    }

    public long getCurrentProblemCounter() {
        return currentProblemCounter;
    }

    public void setWifiAndGpsRemain(PrefsStore prefStore, boolean wifiAndGpsRemain, String string) {
        // tracking only if turned on
        if (wifiAndGpsRemain) {
            prefStore.track("PARAMS_REMAIN", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_REMAIN_LOG);
        }
        this.wifiAndGpsRemain = wifiAndGpsRemain;
    }

    public long getResultWaitingTime() {
        return resultWaitingTime;
    }

    /**
     * Not bounded. The squelch path uses this to store the remaining sleep, bypassing the 15000 ms
     * floor of the merging constructor.
     */
    public void setResultWaitingTime(long resultWaitingTime) {
        this.resultWaitingTime = resultWaitingTime;
    }

    public boolean isProblem() {
        return problem;
    }

    public void setProblem(PrefsStore prefStore, boolean problem, String string) {
        // tracking only if turned on
        if (problem) {
            prefStore.track("PARAMS_PROBLEM", this.creator + "(" + this.featureId.getValue() + ")" + string,
                    KLConstants.PARAMS_PROBLEM_LOG);
        }
        this.problem = problem;
    }

    public long getLastExecutionTime() {
        return lastExecutionTime;
    }

    public FeatureType getFeatureId() {
        return featureId;
    }

    /**
     * Resets all values.
     *
     * @param creator
     *            Creator tag
     * @param featureId
     *            Feature Id
     */
    private void initialize(String creator, FeatureType featureId) {
        this.featureId = featureId;
        this.creator = creator;
        this.longerLocationWindow = false;
        this.criticalArea = false;
        this.openWifi = false;
        this.openGps = false;
        this.avoidIdle = false;
        this.currentProblemCounter = 0;
        this.wifiAndGpsRemain = false;
        this.problem = false;
        // Long.MAX_VALUE stands for no requested wait, so it never wins a Math.min.
        this.resultWaitingTime = Long.MAX_VALUE;
        this.longerActivityRecognitionWindow = false;
        this.forceIteration = false;
    }

    /**
     * Reads parameters from a database row.
     *
     * @param c
     *            Cursor positioned on the row, may be null
     * @param featureId
     *            Feature Id
     * @return parameters or null without cursor
     * @throws IllegalArgumentException
     *             if a column is missing
     */
    public static IterationParams fromCursor(Cursor c, FeatureType featureId) throws IllegalArgumentException {
        // Any nonzero integer reads as true. A missing column throws through
        // getColumnIndexOrThrow, and creator stays null.
        IterationParams rSet = null;
        if (c != null) {
            rSet = new IterationParams(featureId);
            rSet.longerLocationWindow = (c.getInt(c.getColumnIndexOrThrow("f_int_LongerLocationWindow")) == 0) ? false
                    : true;
            rSet.criticalArea = (c.getInt(c.getColumnIndexOrThrow("f_int_Critical")) == 0) ? false : true;
            rSet.openWifi = (c.getInt(c.getColumnIndexOrThrow("f_int_OpenWifi")) == 0) ? false : true;
            rSet.openGps = (c.getInt(c.getColumnIndexOrThrow("f_int_OpenGPS")) == 0) ? false : true;
            rSet.avoidIdle = (c.getInt(c.getColumnIndexOrThrow("f_int_AvoidIDLE")) == 0) ? false : true;
            rSet.problem = (c.getInt(c.getColumnIndexOrThrow("f_int_HasProblem")) == 0) ? false : true;
            rSet.currentProblemCounter = c.getInt(c.getColumnIndexOrThrow("f_int_HasProblem"));
            rSet.resultWaitingTime = c.getLong(c.getColumnIndexOrThrow("f_int_Wait"));
            rSet.lastExecutionTime = c.getLong(c.getColumnIndexOrThrow("f_int_LastRunTime"));
            rSet.longerActivityRecognitionWindow = (c.getInt(c
                    .getColumnIndexOrThrow("f_int_IntensiveWalkingDetection")) == 0) ? false : true;
            rSet.forceIteration = (c.getInt(c.getColumnIndexOrThrow("f_int_ForceIteration")) == 0) ? false : true;
        }
        return rSet;
    }

    /**
     * Reads parameters from a database row with a walking detection window
     * column.
     *
     * @param c
     *            Cursor positioned on the row, may be null
     * @param featureId
     *            Feature Id
     * @return parameters or null without cursor
     * @throws IllegalArgumentException
     *             if a column is missing
     */
    public static IterationParams fromWalkingCursor(Cursor c, FeatureType featureId) throws IllegalArgumentException {
        // Same as fromCursor, except that the activity window comes from another column and the
        // problem counter stays 0.
        IterationParams rSet = null;
        if (c != null) {
            rSet = new IterationParams(featureId);
            rSet.longerLocationWindow = (c.getInt(c.getColumnIndexOrThrow("f_int_LongerLocationWindow")) == 0) ? false
                    : true;
            rSet.criticalArea = (c.getInt(c.getColumnIndexOrThrow("f_int_Critical")) == 0) ? false : true;
            rSet.openWifi = (c.getInt(c.getColumnIndexOrThrow("f_int_OpenWifi")) == 0) ? false : true;
            rSet.openGps = (c.getInt(c.getColumnIndexOrThrow("f_int_OpenGPS")) == 0) ? false : true;
            rSet.avoidIdle = (c.getInt(c.getColumnIndexOrThrow("f_int_AvoidIDLE")) == 0) ? false : true;
            rSet.problem = (c.getInt(c.getColumnIndexOrThrow("f_int_HasProblem")) == 0) ? false : true;
            rSet.resultWaitingTime = c.getLong(c.getColumnIndexOrThrow("f_int_Wait"));
            rSet.lastExecutionTime = c.getLong(c.getColumnIndexOrThrow("f_int_LastRunTime"));
            rSet.longerActivityRecognitionWindow = (c.getInt(c
                    .getColumnIndexOrThrow("f_int_WalkingDetectionWindow")) == 0) ? false : true;
            rSet.forceIteration = (c.getInt(c.getColumnIndexOrThrow("f_int_ForceIteration")) == 0) ? false : true;
        }
        return rSet;
    }
}
