/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil. Play
 * services are not on this machine, so the check always reports them missing and callers take
 * their fallback to Android's own LocationManager.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
