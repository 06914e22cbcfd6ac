package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.class_interface.KLSpeedsPackage;

import java.io.Serializable;

/**
 * Encapsulates a location snapshot and the original request that produced it.
 *
 * <p>
 * If the request's location is found it is stored and used; otherwise the snapshot contains
 * the last stored location retrieved from {@link PrefsStore}.
 * </p>
 */
@SuppressWarnings({"UnnecessaryLocalVariable"})
public class LocationSnapshot implements Serializable {
    /**
     * The last known location retrieved from {@link PrefsStore} or the current location.
     */
    private KLLocationValue location;
    /**
     * {@code True} if the current location was found, {@code false} if last known location was used.
     */
    private boolean found;
    /**
     * The request that produced this snapshot.
     */
    private IterationInput request;

    public LocationSnapshot(Context context, PrefsStore prefs, IterationInput request) {
        super();

        // The request must be stored first, because the lines below read it back through
        // getRequest().
        setRequest(request);

        // calculate the speed of the traveling device
        KLSpeedsPackage.updateSpeed(context, prefs, getRequest().getLocation());

        // A found location is saved under 3001L so that a later snapshot with no location can fall
        // back to it.
        if (KLLocationValue.isLocationFound(request.getLocation())) {
            // save the current pebble
            prefs.saveLocation(3001L, request.getLocation());

            setLocation(request.getLocation());
            setFound(true);
        } else {
            // fall back to the last stored pebble
            KLLocationValue lastKnown = new KLLocationValue();
            // This reads the same 3001L slot written above. found is set false so callers can tell
            // the location came from storage rather than this request.
            lastKnown = prefs.loadLocation(3001L, lastKnown);

            setLocation(lastKnown);
            setFound(false);
        }
    }

    public KLLocationValue getLocation() {
        return location;
    }

    public void setLocation(KLLocationValue location) {
        this.location = location;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public IterationInput getRequest() {
        return request;
    }

    public void setRequest(IterationInput request) {
        this.request = request;
    }
}
