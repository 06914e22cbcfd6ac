package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.interfaces.KLMotionDetection;
import com.kl.kitlocate.shared.KLConstants;

import java.util.HashMap;

/**
 * Hands the location a service found on to the features, and tells the service whether to keep
 * scheduling.
 */
public class LocationRequestHandler {

    /**
     * Thread broadcast ids of requests that do not come from a numbered broadcast. They are
     * negative, so they never equal an id ExtraBaseObject hands out.
     */
    public enum RequestKind {
        PACKAGE_REMOVE_OR_CHANGED_OR_SHUTDOWN_OR_NO_PERMISSIONS(-1),
        NOT_MABSUT_OR_RESCUE(-2);

        private final int value;

        RequestKind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Runs one feature iteration with the location. The service lock is taken here and released
     * by the iteration. Returns false once no feature is registered, so the service stops.
     *
     * @param strict    the location must come from this request; otherwise the last stored one
     *                  may stand in for a missing one
     * @param iteration whether this request is a location iteration
     */
    public static boolean requestLocation(Context context, PrefsStore prefs, boolean strict, boolean iteration, KLLocationValue location) {
        try {
            SyncState.serviceLock.acquire();
        } catch (InterruptedException e) {
            return true;
        }
        IterationInput input = new IterationInput(!strict || KLLocationValue.isLocationFound(location), iteration, location,
                new HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState>());
        FeatureManager.runFeatureIteration(context, input);
        return FeatureManager.isAnyFeatureActive(prefs);
    }

    /**
     * A round that went well starts the speed counters over.
     */
    public static void resetCounters(PrefsStore prefs) {
        prefs.put(KLConstants.speedTriggerCount, 0);
        prefs.put(KLConstants.SPEED_FAILURE_COUNT_KEY, 0);
    }
}
