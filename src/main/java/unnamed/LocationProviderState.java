/*
 * Answers availability questions from system services: whether a location provider is switched on,
 * whether a network connection is up, and whether the device has a GPS receiver at all. Every
 * check returns false, rather than failing, when the system service is absent. isGpsEnabled,
 * isNetworkEnabled and isNetworkAvailable only delegate, so they give the same answers as the
 * methods they call.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the location providers and the internet can be used.
 */
public class LocationProviderState {

    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Any runtime exception from the provider query is reported as disabled, so callers never
        // have to catch it.
        try {
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isGpsProviderEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        return isGpsProviderEnabled(context);
    }

    public static boolean isNetworkEnabled(Context context) {
        return isNetworkProviderEnabled(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which counts as no
        // connection.
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // isConnected is false while a network is still connecting, so only a usable connection
        // counts.
        return info != null && info.isConnected();
    }

    /**
     * Network locations need a connection to be looked up.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isInternetAvailable(context);
    }

    /**
     * The device has a GPS receiver.
     */
    public static boolean isGpsAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders lists providers whether or not they are enabled, so this is true even
        // with GPS switched off.
        return locationManager != null && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }
}
