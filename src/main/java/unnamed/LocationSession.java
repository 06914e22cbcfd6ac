package unnamed;

import android.content.Context;

/**
 * Marks the start of a location request in the cache, so only fixes that arrive from then on wake
 * the waiting request.
 */
public class LocationSession {

    public void start(Context context, boolean restart) {
        if (restart) {
            LocationController.getInstance().getCache().startSession();
        }
    }

    /**
     * Called once GPS is requested as well, so the wait is for a fix from it.
     */
    public void update(Context context, boolean gpsRequested) {
        if (gpsRequested) {
            LocationController.getInstance().getCache().startSession();
        }
    }
}
