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
     * Hands the location on for one feature iteration. Where the apps that bundle the library can
     * hear each other, the request is broadcast (action 1) and ProcessManager runs the round; it is
     * forced, as a new election, while the last round did not end well. Otherwise the features run
     * here, with the service lock taken, which the iteration releases. Returns false once no
     * feature is registered, so the service stops.
     *
     * @param strict    the location must come from this request; otherwise the last stored one
     *                  may stand in for a missing one
     * @param iteration whether this request is a location iteration
     */
    public static boolean requestLocation(Context context, PrefsStore prefs, boolean strict, boolean iteration, KLLocationValue location) {
        IterationInput input = new IterationInput(!strict || KLLocationValue.isLocationFound(location), iteration, location,
                new HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState>());
        if (LocateHelper.updateRescueState(prefs)) {
            boolean force = !prefs.getBoolean(KLConstants.settingIgnoreError);
            int broadcastId = force ? RequestKind.NOT_MABSUT_OR_RESCUE.getValue() : (int) ExtraBaseObject.nextBroadcastId(prefs);
            MasterSlaveReceiver.getInstance().getDispatcher().sendAction(context,
                    new ExtraProcess(ExtraBaseObject.getPackageName(context), broadcastId, force, input), 1);
        } else {
            try {
                SyncState.serviceLock.acquire();
            } catch (InterruptedException e) {
                return true;
            }
            FeatureManager.runFeatureIteration(context, input);
        }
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
