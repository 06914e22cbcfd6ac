package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.interfaces.KLMotionDetection;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature to detect parking.
 */
public class ParkingDetection extends BaseFeature {

    /**
     * Tag for debugging purpose.
     */
    private static final String tag = ParkingDetection.class.getSimpleName() + " :";

    /**
     * Internal steps to detect parking.
     */
    public enum ParkingState {

        /**
         * Not parked
         */
        NONE,

        /**
         * Driving near a POI has been seen, waiting for walking to occur.
         */
        WAITING_FOR_WALKING,

        /**
         * Walking has been detected, waiting for a location.
         */
        WAITING_FOR_LOCATION

    }

    /**
     * Singleton
     */
    private static ParkingDetection instance = null;

    /**
     * Return the only instance.
     *
     * @return Singleton
     */
    public synchronized static ParkingDetection getInstance() {
        // Lazily created. synchronized keeps concurrent callers on one instance.
        if (instance == null) {
            instance = new ParkingDetection();
        }
        return instance;
    }

    @Override
    public ExpiringValue<TriStateOption> getFeatureKey() {
        return KLConstants.parkingDetectionFeature;
    }

    @Override
    protected void onEnabledChangedContext(Context context, boolean enabled) {
        applyStatus(context, enabled, "PARKING");
    }

    @Override
    protected void onEnabledChanged(PrefsStore prefStore, boolean enabled) {
        applyStatusTo(prefStore, enabled, "PARKING");
    }

    @Override
    public void onReset(PrefsStore prefStore) {
    }

    public IterationParams.FeatureType getFeatureType() {
        return IterationParams.FeatureType.PARKING_DETECTION;
    }

    @Override
    public List<CounterRule> getSubFeatures(List<CounterRule> evaluedSoFar) {
        evaluedSoFar.add(DrivingDetection.getInstance());
        return evaluedSoFar;
    }

    @Override
    public IterationParams createReport(Context context, PrefsStore prefStore, LocationSnapshot recollect) {
        // Configure return
        IterationParams parameters = new IterationParams(tag, getFeatureType());

        // Check for enabled
        try {
            // Any failure, such as a stored name that is not a ParkingState or a null motion map,
            // is logged. The parameters built so far are returned, and the state is not saved.
            if (readEnabled(prefStore)) {
                // Step actions
                ParkingState actualParkingState = ParkingState.valueOf(prefStore.getValue(KLConstants.motionTypeNoneName));
                switch (actualParkingState) {
                // No parking detection running. Wait for driving detection to
                // occur near a POI
                case NONE: {
                    // Check for matching motion state
                    if (recollect.getRequest().getMotionStates().get(KLMotionDetection.MotionFeature.DRIVING) == KLMotionDetection.MotionState.ACTIVE) {
                        // Check if we are near a POI
                        if (hasNearbyPoi(prefStore, recollect.getLocation())) {
                            // The POI is checked again below on the same iteration before this
                            // state is saved.
                            actualParkingState = ParkingState.WAITING_FOR_WALKING;
                        }
                    }
                    break;
                }

                // Waiting for location
                case WAITING_FOR_LOCATION: {
                    // Stays in this state, requesting a location, until an iteration carries a
                    // found location.
                    if (KLLocationValue.isLocationFound(recollect.getRequest().getLocation())) {
                        handleParkedLocation(context, recollect.getRequest().getLocation());
                        actualParkingState = ParkingState.NONE;
                    }
                    break;
                }

                // Waiting for walking after driving
                case WAITING_FOR_WALKING: {
                    KLMotionDetection.MotionState state = recollect.getRequest().getMotionStates().get(KLMotionDetection.MotionFeature.WALKING);
                    // Only exactly ACTIVE counts as walking. Other states that report active fall
                    // through and change nothing.
                    if (state == KLMotionDetection.MotionState.ACTIVE) {
                        if (KLLocationValue.isLocationFound(recollect.getRequest().getLocation())) {
                            // Instant location
                            handleParkedLocation(context, recollect.getRequest().getLocation());
                            actualParkingState = ParkingState.NONE;
                        } else {
                            // Next iteration request location
                            actualParkingState = ParkingState.WAITING_FOR_LOCATION;
                        }
                    } else if (state != null) {
                        // Walking has not started yet. Locating is raised now so that a location
                        // already exists when walking begins.
                        if (!state.getActive()) {
                            // Not walking yet. Make sure the location is
                            // available next time
                            parameters.setCriticalArea(prefStore, true, "Parking SUSPECT WALKING");

                            // Keep idle disabled
                            parameters.setAvoidIdle(prefStore, true, "Parking SUSPECT WALKING");

                            // Prefer GPS to be turned on
                            parameters.setOpenGps(prefStore, true, "Parking SUSPECT WALKING");

                            // Can be requested, if needed
                            if (prefStore.isEnabled(KLConstants.parkingLongerLocationWindow)) {
                                // The longer location window is requested only when this flag is
                                // enabled.
                                parameters.setLongerLocationWindow(prefStore, true, "Parking SUSPECT WALKING");
                            }

                            // The forced iteration makes FeatureManager request a location call.
                            parameters.setForceIteration(prefStore, true, "Parking SUSPECT WALKING");
                        }
                    } // else: No status: Assume current status

                    break;
                }
                default:
                    break;
                } // No more steps

                // Request a location until one is found
                if (actualParkingState == ParkingState.WAITING_FOR_LOCATION) {
                    parameters.setCriticalArea(prefStore, true, "Parking WAITING LOCATION");
                    parameters.setAvoidIdle(prefStore, true, "Parking WAITING LOCATION");
                    parameters.setOpenGps(prefStore, true, "Parking WAITING LOCATION");
                    parameters.setForceIteration(prefStore, true, "Parking WAITING LOCATION");
                }

                // Keep current state
                if (actualParkingState == ParkingState.WAITING_FOR_WALKING) {
                    // Check if we are near a POI
                    if (hasNearbyPoi(prefStore, recollect.getLocation())) {
                        // Configure activity recognition window to extended
                        // duration
                        parameters.setLongerActivityRecognitionWindow(prefStore, true, "Parking detection near POI");
                    } else {
                        // Reset
                        actualParkingState = ParkingState.NONE;
                    }
                }
                // Saved after the POI check. A WAITING_FOR_WALKING state away from every geofence
                // is stored as NONE, while near one the longer activity window is requested on
                // each iteration.
                prefStore.setValue(KLConstants.motionTypeNoneName, actualParkingState.name());
            }
        } catch (Throwable thw) {
            LocateHelper.logError(context, "n111", thw);
        }

        return parameters;
    }

    /**
     * Checks whether the location is inside one of the nearby geofences.
     *
     * @param context
     *            Context
     * @param prefStore
     *            Preference store
     * @param location
     *            Location to check
     * @return true if inside a geofence
     */
    private boolean isInsideGeofence(Context context, PrefsStore prefStore, KLLocationValue location) {
        // Default result is outside of all geofences
        boolean inside = false;

        // Get the geofences around the location
        ArrayList<KLGeofence> geofenceSet = prefStore.getGeofencesNear(location,
            prefStore.getValue(KLConstants.parkingGeofenceRadius));
        prefStore.getValue(KLConstants.rangeRadiusEleven);

        // Check all geofences
        for (KLGeofence current : geofenceSet) {
            KLGeofence.LocationZone zone = current.evaluatePosition(context, prefStore, location);
            // The first IN stops the search. An empty set gives false.
            if (zone == KLGeofence.LocationZone.IN) {
                inside = true;
                break;
            }
        }
        return inside;
    }

    /**
     * Checks whether any geofence is within the extended radius.
     *
     * @param prefStore
     *            Preference store
     * @param location
     *            Location to check
     * @return true if at least one is nearby
     */
    private boolean hasNearbyPoi(PrefsStore prefStore, KLLocationValue location) {
        // Only counts the returned geofences and tests no position, unlike isInsideGeofence.
        boolean nearby = false;

        // At least one POI available is enough
        if (prefStore.getGeofencesNear(location,
                prefStore.getValue(KLConstants.parkingGeofenceRadius) + prefStore.getInt(KLConstants.settingMinDistance)).size() > 0) {
            nearby = true;
        }
        return nearby;
    }

    /**
     * Reports the parking position if it is inside a geofence.
     *
     * @param context
     *            Context
     * @param location
     *            Parking location
     */
    private void handleParkedLocation(Context context, KLLocationValue location) {
        // Reports only a position inside a geofence. Outside one, nothing is reported, and the
        // caller still returns the state to NONE.
        PrefsStore prefStore = new PrefsStore(context);

        // Check for inclusion into geofences areas
        if (isInsideGeofence(context, prefStore, location)) {
            // Report parking position
            CallbackNotifier.notifyParkingDetected(context, location);
        }
    }

}
