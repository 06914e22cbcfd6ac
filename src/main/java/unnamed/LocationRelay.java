package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * The listener the library registers with Android's LocationManager: each fix goes into the
 * location cache, then to the callback.
 */
public class LocationRelay implements LocationListener {

    private final Context context;
    private final LocationCallback callback;

    public LocationRelay(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationController.getInstance().getCache().addLocation(context, location, false);
        callback.onLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
