/*
 * Supplies the device location from the Google Play services location client, and switches to the
 * platform LocationManager when Play services are missing or the client fails for an unrecoverable
 * reason. The constructor starts an asynchronous connect. Until ConnectionCallbacks moves state to
 * READY, requestLocation reposts itself every 100 ms. Every listener writes into the static
 * lastLocation, so all instances share the latest fix, and getLocation reads it back.
 */
package ro.lorvinix.app.paging;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import ro.lorvinix.app.LorviNix;

public final class LocationHelper {
    LocationClient locationClient;
    private Object connectionCallbacks, updateListener;
    /**
     * Static, so it is shared by every instance and holds whatever the last listener or
     * getLocation call wrote.
     */
    static Location lastLocation;
    /**
     * Once set, repeated requestUpdates calls do nothing. It is cleared by stopUpdates, a
     * disconnect, a connection error, or refreshState finding no connection.
     */
    volatile boolean locationRequested = false;
    /**
     * When true, the public methods use the platform LocationManager instead of the client.
     */
    boolean locationUnavailable = false;

    public LocationHelper() {

        // Without Play services the helper goes straight to fallback mode and reports READY.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(LorviNix.instance) != ConnectionResult.SUCCESS) {
            locationUnavailable = true;
            state = LocationState.READY;
        } else {
            state = LocationState.INITIALIZING;
            try {
                connectionCallbacks = new ConnectionCallbacks();
                updateListener = new LocationUpdateListener();
                // A single ConnectionCallbacks object acts as both the connection listener and the
                // failure listener.
                locationClient = new LocationClient(LorviNix.instance, (ConnectionCallbacks) connectionCallbacks, (ConnectionCallbacks) connectionCallbacks);
            } catch (Exception e) {
                // fall back to the platform location manager
                locationUnavailable = true;
            }
            // connect is asynchronous, and its outcome arrives in ConnectionCallbacks.
            if (!locationUnavailable)
                locationClient.connect();
            else
                state = LocationState.READY;
        }
    }

    public synchronized void requestUpdates() {
        if (locationUnavailable) {
            locationRequested = true;
            return;
        }
        if (locationRequested)
            return;
        locationRequested = true;
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_NO_POWER);
        // Passive updates use no power of their own: nominally every 60 s, but the request accepts
        // fixes as often as every 1 s when other apps trigger them.
        request.setInterval(60000);
        request.setFastestInterval(1000);
        requestLocation(request, 0, (LocationUpdateListener) updateListener);
    }

    public synchronized void stopUpdates() {
        if (locationUnavailable) {
            locationRequested = false;
            return;
        }
        // Only a READY client is torn down. Nothing in this class connects it again, so afterwards
        // requestLocation ignores requests because the state is CLOSED.
        if (state == LocationState.READY) {
            locationClient.removeLocationUpdates((LocationUpdateListener) updateListener);
            locationRequested = false;
            state = LocationState.CLOSED;
            locationClient.disconnect();
        }
    }

    public synchronized Location getLocation() {
        if (locationUnavailable)
            return getPassiveLocation();

        try {
            // If the client throws, the previous shared value is returned, while a null result
            // from the client replaces it.
            lastLocation = locationClient.getLastLocation();
        } catch (Exception e) {
        }
        return lastLocation;
    }

    public Location lastKnownLocation() {
        return getLocation();
    }

    private synchronized Location getPassiveLocation() {
        LocationManager lm = (LocationManager) LorviNix.instance.getSystemService(Context.LOCATION_SERVICE);
        return lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    public synchronized void requestSingleFix() {
        if (locationUnavailable) {
            requestSingleUpdateFromGps();
            return;
        }
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(0);
        request.setFastestInterval(0);
        request.setNumUpdates(1);
        // Asks for one high-accuracy fix and gives up after 30 s. The null listener makes
        // requestLocation use a SingleUpdateListener, which removes itself after the fix.
        request.setExpirationDuration(30000);
        requestLocation(request, 0, null);
    }

    private synchronized void requestSingleUpdateFromGps() {
        LocationManager lm = (LocationManager) LorviNix.instance.getSystemService(Context.LOCATION_SERVICE);
        // The fallback takes a single GPS fix and keeps only the location; provider status events
        // are ignored.
        lm.requestSingleUpdate(LocationManager.GPS_PROVIDER,new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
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
        }, null);

    }

    final synchronized void requestLocation(LocationRequest request, int attempts, LocationListener listener) {
        // Retries stop once attempts exceeds 10. At 100 ms per repost, a client still INITIALIZING
        // after about 1.1 s means the request is dropped.
        if (attempts > 10)
            return;
        if (state == LocationState.INITIALIZING) {
            LorviNix.instance.handler.postDelayed(new DelayedLocationRequest(request, attempts, listener), 100);
            return;
        }
        // In ERROR or CLOSED the request is dropped without a retry.
        if (state == LocationState.ERROR || state == LocationState.CLOSED)
            return;
        // by here, state should be READY
        if (state == LocationState.READY) {
            if (listener == null)
                listener = new SingleUpdateListener();
            locationClient.requestLocationUpdates(request, listener);
        }
    }

    public enum LocationState {
        INITIALIZING, READY, CLOSED, ERROR
    }

    LocationState state;

    public synchronized LocationState getState() {
        // Checks the live connection first, so a client that has silently disconnected is reported
        // as CLOSED.
        refreshState();
        return state;
    }

    private synchronized void refreshState() {
        if (locationUnavailable || state == LocationState.ERROR)
            return;
        if (locationClient.isConnected())
            return;
        locationRequested = false;
        // A client that is still connecting keeps its current state, for example INITIALIZING, but
        // the requested flag has already been cleared.
        if (!locationClient.isConnecting())
            state = LocationState.CLOSED;
    }

    /**
     * Carries a request and its listener across the 100 ms repost and adds one to the attempt
     * count.
     */
    private final class DelayedLocationRequest implements Runnable {
        private final LocationRequest request;
        private final int attempt;
        private final LocationListener listener;

        public DelayedLocationRequest(LocationRequest locationRequest, int attempts, LocationListener savedListener) {
            request = locationRequest;
            attempt = attempts + 1;
            listener = savedListener;
        }

        @Override
        public final void run() {
            requestLocation(request, attempt, listener);
        }
    }

    private final class LocationUpdateListener implements LocationListener {
        @Override
        public final synchronized void onLocationChanged(Location location) {
            lastLocation = location;
        }
    }

    /**
     * Removes itself after the first fix; an IllegalStateException during removal is ignored.
     */
    private final class SingleUpdateListener implements LocationListener {
        @Override
        public final void onLocationChanged(Location location) {
            LocationHelper.lastLocation = location;
            try {
                locationClient.removeLocationUpdates(this);
            } catch (IllegalStateException e) {
            }
        }
    }

    private final class ConnectionCallbacks implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
        @Override
        public final synchronized void onConnectionFailed(ConnectionResult connectionResult) {
            if (locationUnavailable)
                return;

            // These codes switch the helper to the platform fallback and report READY. Any other
            // code leaves it in ERROR, which refreshState then keeps.
            switch (connectionResult.getErrorCode()) {
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SIGN_IN_REQUIRED:
                case ConnectionResult.INVALID_ACCOUNT:
                case ConnectionResult.LICENSE_CHECK_FAILED:
                    state = LocationState.READY;
                    locationUnavailable = true;
                    break;
                default:
                    state = LocationState.ERROR;
                    locationRequested = false;
            }
        }

        @Override
        public final synchronized void onConnected(Bundle bundle) {
            if (locationUnavailable)
                return;

            state = LocationState.READY;
            try {
                lastLocation = locationClient.getLastLocation();
            } catch (IllegalStateException e) {
                return;
            }
            // If updates were asked for before the connection finished, a single high-accuracy fix
            // is requested here rather than the passive stream.
            if (locationRequested)
                requestSingleFix();
        }

        @Override
        public final synchronized void onDisconnected() {
            if (locationUnavailable)
                return;

            // Only a READY client moves to CLOSED, so INITIALIZING or ERROR is left as it is.
            if (state == LocationState.READY) {
                state = LocationState.CLOSED;
                locationRequested = false;
            }
        }
    }
}
