/*
 * Declares a single-method callback that receives one Android Location.
 */
package unnamed;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);
}
