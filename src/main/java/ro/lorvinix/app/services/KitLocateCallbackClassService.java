/*
 * Static callbacks for geofence transitions. Each collects the user ids of the given geofences in
 * list order and sends them in one IdsRequest through the app-wide network client, to the
 * GEO_ENTER endpoint on entry or the GEO_EXIT endpoint on exit.
 */
package ro.lorvinix.app.services;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLGeofence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.net.request.IdsRequest;

public class KitLocateCallbackClassService {
    public static void geofenceIn(Context context, ArrayList<KLGeofence> listBeacons) {

        Collection<String> identifiers = new LinkedList<String> ();
        for (KLGeofence geofence : listBeacons) {
            identifiers.add(geofence.getIDUser());
        }
        // An empty list still sends a request, carrying no ids.
        LorviNix.instance.networkClient().send(new IdsRequest(AppConstants.ApiEndpoint.GEO_ENTER.toString(), identifiers));
    }

    public static void geofenceOut(Context context, ArrayList<KLGeofence> listBeacons) {

        Collection<String> identifiers = new LinkedList<> ();
        for (KLGeofence geofence : listBeacons) {
            identifiers.add(geofence.getIDUser());
        }
        LorviNix.instance.networkClient().send(new IdsRequest(AppConstants.ApiEndpoint.GEO_EXIT.toString(), identifiers));
    }
}
