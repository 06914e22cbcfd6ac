/*
 * Wraps a Play services LocationClient so that a request can be made before the client is
 * connected: requestUpdates records the wanted accuracy and relay, then either registers at once
 * or starts a connection whose onConnected callback does the registering. Each fix then arrives at
 * onLocationChanged and goes to whichever relay is set at that moment. removeUpdates unregisters
 * and clears the relay, and stop also disconnects. The relay and accuracy fields are shared
 * between the caller's thread and the client callbacks, which is why the methods that change or
 * read them together are synchronized.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Locations from Google Play services' fused provider, passed to a LocationRelay like the
 * platform's. Used only where LocateHelper.checkGooglePlayServices allows it; a client that cannot
 * connect delivers nothing.
 */
public class LocationListenerHelper implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    private final Context context;
    private final LocationClient client;
    private LocationRelay relay;
    private boolean highAccuracy;

    public LocationListenerHelper(Context context) {
        this.context = context;
        this.client = new LocationClient(context, this, this);
    }

    /**
     * Starts at once, for a single request.
     */
    public LocationListenerHelper(Context context, boolean highAccuracy, LocationRelay relay) {
        this(context);
        requestUpdates(highAccuracy, relay);
    }

    /**
     * Calling this again while connected re-registers with the new accuracy and relay; while a
     * connection is pending, the coming onConnected reads the fields set here.
     */
    public synchronized void requestUpdates(boolean highAccuracy, LocationRelay relay) {
        this.highAccuracy = highAccuracy;
        this.relay = relay;
        // Already connected, so onConnected is called directly, since the client will not call it
        // again.
        if (client.isConnected()) {
            onConnected(null);
        } else if (!client.isConnecting()) {
            client.connect();
        }
    }

    @Override
    public synchronized void onConnected(Bundle connectionHint) {
        // A null relay means removeUpdates ran before the connection finished, so no updates are
        // registered.
        if (relay != null) {
            LocationRequest request = new LocationRequest();
            request.setPriority(highAccuracy ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Intervals of zero ask for fixes as often as the provider produces them.
            request.setInterval(0);
            request.setFastestInterval(0);
            client.requestLocationUpdates(request, this);
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Only logs; the next requestUpdates starts a fresh connect, because the client is then
     * neither connected nor connecting.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LocateHelper.logError(context, "n77", null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Read once into a local because this method is not synchronized: removeUpdates may clear
        // the field between the null check and the call.
        LocationRelay target = relay;
        if (target != null) {
            target.onLocationChanged(location);
        }
    }

    public synchronized void removeUpdates() {
        if (client.isConnected()) {
            client.removeLocationUpdates(this);
        }
        // Clearing the relay also stops a connection still in progress from registering once it
        // completes.
        relay = null;
    }

    public void stop() {
        removeUpdates();
        client.disconnect();
    }
}
