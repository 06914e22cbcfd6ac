/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationClient. Play services
 * are not on this machine: connecting reports SERVICE_MISSING to the failure listener, the client
 * never becomes connected, and calls that need a connection throw IllegalStateException, as the
 * real client does when it is not connected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final OnConnectionFailedListener failedListener;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    @Override
    public void connect() {
        failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    public Location getLastLocation() {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }

    public void removeLocationUpdates(LocationListener listener) {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}
