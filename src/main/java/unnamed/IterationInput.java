package unnamed;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.interfaces.KLMotionDetection;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Input data bundle for a feature iteration.
 */
public class IterationInput implements Serializable {
    /**
     * Last known location.
     */
    private KLLocationValue location;

    /**
     * Whether the location of this request may be stored.
     */
    private boolean active;

    private boolean enabled;

    /**
     * Last known motions.
     */
    private HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> motionStates;

    /**
     * Constructor with given values.
     *
     * @param location
     *            Location, an empty one is used if null
     * @param motionStates
     *            Motion states
     */
    public IterationInput(boolean active, boolean enabled, KLLocationValue location,
            HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> motionStates) {
        super();
        setActive(active);
        setEnabled(enabled);
        // A null location is replaced, so getLocation is non-null after construction. setLocation
        // stores whatever it is given.
        if (location != null) {
            setLocation(location);
        } else {
            setLocation(new KLLocationValue());
        }
        // Stored as given. The detection features call get() on this map, so a null map fails
        // there.
        setMotionStates(motionStates);
    }

    /**
     * @return the location
     */
    public KLLocationValue getLocation() {
        return location;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(KLLocationValue location) {
        this.location = location;
    }

    /**
     * @return the enabled flag
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled
     *            the enabled flag to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the motion states
     */
    public HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> getMotionStates() {
        return motionStates;
    }

    /**
     * @param motionStates
     *            the motion states to set
     */
    public void setMotionStates(HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> motionStates) {
        this.motionStates = motionStates;
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param active
     *            the active to set
     */
    public void setActive(boolean active) {
        this.active = active;
    }

}
