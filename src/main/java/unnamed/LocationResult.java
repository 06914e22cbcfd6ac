/*
 * Holds a selected location together with a found flag. The no-argument constructor starts with no
 * location and found false; LocationSelector returns that state when nothing fits, and
 * LocationController uses it in place of a null selector result.
 */
package unnamed;

import com.kl.kitlocate.class_interface.KLLocationValue;

public class LocationResult {

    //region Constructor
    public LocationResult() {
        setLocation(null);
        setFound(false);
    }

    public LocationResult(boolean found, KLLocationValue location) {
        setLocation(location);
        setFound(found);
    }
    //endregion Constructor

    //region Members
    private boolean found;
    private KLLocationValue location;
    //endregion Members

    //region Properties
    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public KLLocationValue getLocation() {
        return location;
    }

    public void setLocation(KLLocationValue location) {
        this.location = location;
    }

    //endregion Properties
}
