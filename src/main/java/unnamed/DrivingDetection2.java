/*
 * Reports changes in driving motion. While the feature's enabled flag reads true, each iteration
 * compares the request's DRIVING motion state with the last active state saved in the preference
 * store. It sends a notification when the two differ, then saves the new state. The feature names
 * DrivingDetection as a sub-feature and returns IterationParams that keep their initial values: no
 * flags set and Long.MAX_VALUE as the wait. So it never shortens or widens the manager's merged
 * result.
 */
package unnamed;

import android.content.Context;

import com.kl.kitlocate.interfaces.KLMotionDetection;
import com.kl.kitlocate.shared.KLConstants;

import java.util.List;

/**
 * Functionality to detect driving behavior through activity detection.
 */
public class DrivingDetection2 extends BaseFeature {

    /**
     * Singleton
     */
    private static DrivingDetection2 instance = null;

    /**
     * Return the only instance.
     *
     * @return Singleton
     */
    public synchronized static DrivingDetection2 getInstance() {
        if (instance == null) {
            instance = new DrivingDetection2();
        }
        return instance;
    }

    @Override
    public ExpiringValue<TriStateOption> getFeatureKey() {
        return KLConstants.settingStatusFlag;
    }

    @Override
    public List<CounterRule> getSubFeatures(List<CounterRule> evaluedSoFar) {
        // Appends to the caller's list and returns that same list. If DrivingDetection is already
        // present, it is added again.
        evaluedSoFar.add(DrivingDetection.getInstance());
        return evaluedSoFar;
    }

    @Override
    protected void onEnabledChangedContext(Context context, boolean enabled) {
        applyStatus(context, enabled, "FUN_DRIVING");
    }

    @Override
    protected void onEnabledChanged(PrefsStore prefStore, boolean enabled) {
        applyStatusTo(prefStore, enabled, "FUN_DRIVING");
    }

    @Override
    public void onReset(PrefsStore prefStore) {
    }

    @Override
    public IterationParams createReport(Context context, PrefsStore prefStore, LocationSnapshot recollect) {
        // Configure parameters
        IterationParams featureIterationParameters = new IterationParams("KLFeatureMotionDetection: ", IterationParams.FeatureType.DRIVING_DETECTION);

        // Evaluate only when enabled
        if (readEnabled(prefStore)) {
            KLMotionDetection.MotionState motionState = recollect.getRequest().getMotionStates().get(KLMotionDetection.MotionFeature.DRIVING);
            // A request without a DRIVING entry skips the check entirely.
            if (motionState != null) {
                // Only active states are saved. An inactive reading neither notifies nor
                // overwrites the stored value. MotionState.valueOf below throws if the stored text
                // is null or not a constant name.
                if (motionState.getActive()) {
                    // Detect change
                    KLMotionDetection.MotionState previousState = KLMotionDetection.MotionState.valueOf(prefStore.getValue(KLConstants.motionStateNotActiveNameCopy));
                    if (motionState != previousState) {
                        CallbackNotifier.notifyDrivingState(context, KLMotionDetection.MotionFeature.DRIVING, motionState);
                    }

                    // Update with last
                    prefStore.setValue(KLConstants.motionStateNotActiveNameCopy, motionState.name());
                }
            }
        }
        // Returned even when the feature is disabled, so collectIterationParams always gets a
        // non-null entry from this feature.
        return featureIterationParameters;
    }
}
