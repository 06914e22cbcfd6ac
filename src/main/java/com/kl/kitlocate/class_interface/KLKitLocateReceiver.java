package com.kl.kitlocate.class_interface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;

import java.util.ArrayList;

import unnamed.WakeLockTask;

/**
 * Implement this abstract publicly callable class into your application to receive results from
 * KitLocate.
 */

@KitLocateInterface
abstract public class KLKitLocateReceiver extends BroadcastReceiver {


    /**
     * Callback function when app starts update periodic location request successfully
     *
     * @param context Application context
     * @param attempt Value delivered with the success message
     */

    @KitLocateInterface
    public void onSuccessInitKitLocate(Context context, int attempt) {
    }

    /**
     * Callback function when app fails on update periodic location request
     *
     * @param context Application context
     * @param attempt Value delivered with the failure message
     */

    @KitLocateInterface
    public void onFailInitKitLocate(Context context, int attempt) {
    }

    /**
     * Callback function when app changes User ID
     *
     * @param context Application context
     * @param newUserId New user ID
     */

    @KitLocateInterface
    public void onChangeKitLocateUserID(Context context, String newUserId) {
    }

    /**
     *  Callback function for KitLocate alerts
     *
     * @param context Application context
     * @param message String that describes the event
     */

    @KitLocateInterface
    public void onKitLocateAlert(Context context, String message) {
    }

    /**
     * Callback function when location returns with periodic location updates
     *
     * @param context Application context
     * @param latestLocation Information about the position of the last record.
     *            For more information, see {@link KLLocationValue}
     */

    @KitLocateInterface
    public void gotPeriodicLocation(Context context, KLLocationValue latestLocation) {
    }

    /**
     * Callback function when location returns from geo-fence IN
     *
     * @param context Application context
     * @param geofence Geo-fence information. For more information, see {@link KLGeofence}
     */

    @KitLocateInterface
    public void geofenceIn(Context context, ArrayList<KLGeofence> geofence) {
    }


    /**
     * Callback function when location returns from geo-fence OUT
     *
     * @param context Application context
     * @param geofence Geo-fence information. For more information, see {@link KLGeofence}
     */
    @KitLocateInterface
    public void geofenceOut(Context context, ArrayList<KLGeofence> geofence) {
    }


    /**
     * Callback function for geo-fence IN arm broadcasts
     *
     * @param context Application context
     * @param geofence Geo-fence information. For more information, see {@link KLGeofence}
     */
    @KitLocateInterface
    public void geofenceInArm(Context context, ArrayList<KLGeofence> geofence) {
    }


    /**
     * Callback function for geo-fence OUT arm broadcasts
     *
     * @param context Application context
     * @param geofence Geo-fence information. For more information, see {@link KLGeofence}
     */
    @KitLocateInterface
    public void geofenceOutArm(Context context, ArrayList<KLGeofence> geofence) {
    }

    /**
     * Callback function when current location returns
     *
     * @param context Application context
     * @param latestLocation Information about the position of the last record.
     *            For more information, see {@link KLLocationValue}
     */
    @KitLocateInterface
    public void gotSingleLocation(Context context, KLLocationValue latestLocation) {
    }

    /**
     * Callback function when current foreground location returns
     *
     * @param context Application context
     * @param latestLocation Information about the position of the last record.
     *            For more information, see {@link KLLocationValue}
     */
    @KitLocateInterface
    public void gotForegroundLocation(Context context, KLLocationValue latestLocation) {
    }

    /**
     * This is the entry point for all intents broadcast by KitLocate.
     */
    @KitLocateInterface
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Returns right away. All callbacks run on the worker thread that dispatchIntent starts,
        // never on the thread that called onReceive, so overrides must not touch UI objects
        // directly.
        dispatchIntent(context, intent);
    }

    /**
     * Starts a thread that dispatches the given broadcast intent to the matching callback
     *
     * @param context Application context
     * @param intent Broadcast intent
     */
    private void dispatchIntent(final Context context, final Intent intent) {
        // An intent with no action cannot match any branch below. It is dropped here rather than
        // reported through the unknown-action alert.
        if(intent == null || intent.getAction() == null) {
            // Skip processing of an empty Intent
            return;
        }
        // Released by releaseLater once the worker thread is done, whether or not a callback
        // throws.
        final WakeLockTask wakeLock = new WakeLockTask(context, "KitLocateReceiver", true,
                KLConstants.kitLocateReceiverWakeLockLog);
        final Runnable handler = new Runnable() {

            @Override
            public void run() {
                // Action names are looked up from the context on every branch and compared
                // ignoring case. The first branch that matches wins.
                if (intent.getAction().equalsIgnoreCase(KLBroadcastReceiverUtilities.getBroadcastActionPeriodicLocation
                        (context))) {
                    // If the location extra is missing, getSerializableExtra returns null and the
                    // callback receives null.
                    KLLocationValue latestLocation = (KLLocationValue)
                            intent.getSerializableExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForLocationValue());
                    gotPeriodicLocation(context, latestLocation);
                } else if (intent.getAction().equalsIgnoreCase(KLBroadcastReceiverUtilities.getBroadcastActionGeofenceIn
                        (context))) {
                    // The geofence extra must be present. A null list makes the for-each loop
                    // throw on the worker thread before the callback runs.
                    ArrayList<KLGeofence> fencesArrayList = (ArrayList<KLGeofence>)
                            intent.getSerializableExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForArrayListGeofences
                                    ());
                    // The callback gets a newly built list, so adding to or removing from it does
                    // not change the list taken from the intent.
                    ArrayList<KLGeofence> klGeofenceList = new ArrayList<KLGeofence>();
                    for (KLGeofence fencesItem: fencesArrayList) {
                        klGeofenceList.add(fencesItem);
                    }
                    geofenceIn(context, klGeofenceList);
                } else if (intent.getAction().equalsIgnoreCase(KLBroadcastReceiverUtilities.getBroadcastActionGeofenceOut
                        (context))) {
                    ArrayList<KLGeofence> fencesArrayList = (ArrayList<KLGeofence>)
                            intent.getSerializableExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForArrayListGeofences
                                    ());
                    ArrayList<KLGeofence> klGeofenceList = new ArrayList<KLGeofence>();
                    for (KLGeofence fencesItem: fencesArrayList) {
                        klGeofenceList.add(fencesItem);
                    }
                    geofenceOut(context, klGeofenceList);
                } else if (intent.getAction().equalsIgnoreCase(KLBroadcastReceiverUtilities.getBroadcastActionSingleLocation
                        (context))) {
                    KLLocationValue latestLocation = (KLLocationValue)
                            intent.getSerializableExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForLocationValue());
                    gotSingleLocation(context, latestLocation);
                } else if (intent.getAction().equalsIgnoreCase(
                        KLBroadcastReceiverUtilities.getBroadcastActionForegroundLocation(context))) {
                	KLLocationValue latestLocation = (KLLocationValue)
                                intent.getSerializableExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForLocationValue());
                    gotForegroundLocation(context, latestLocation);
                } else if (intent.getAction().equalsIgnoreCase(KLBroadcastReceiverUtilities.getBroadcastActionGeofenceInArm
                        (context))) {
                    ArrayList<KLGeofence> fencesArrayList = (ArrayList<KLGeofence>)
                            intent.getSerializableExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForArrayListGeofences
                                    ());
                    ArrayList<KLGeofence> klGeofenceList = new ArrayList<KLGeofence>();
                    for (KLGeofence fencesItem: fencesArrayList) {
                        klGeofenceList.add(fencesItem);
                    }
                    geofenceInArm(context, klGeofenceList);
                } else if (intent.getAction().equalsIgnoreCase(KLBroadcastReceiverUtilities.getBroadcastActionGeofenceOutArm
                        (context))) {
                    ArrayList<KLGeofence> fencesArrayList = (ArrayList<KLGeofence>)
                            intent.getSerializableExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForArrayListGeofences
                                    ());
                    ArrayList<KLGeofence> klGeofenceList = new ArrayList<KLGeofence>();
                    for (KLGeofence fencesItem: fencesArrayList) {
                        klGeofenceList.add(fencesItem);
                    }
                    geofenceOutArm(context, klGeofenceList);
                } else if (intent.getAction().equalsIgnoreCase(KLBroadcastReceiverUtilities.getBroadcastActionKitLocate(context))) {
                    // The type extra must be the exact name of a ResultCode constant. valueOf
                    // throws IllegalArgumentException for an unknown name and NullPointerException
                    // when the extra is absent.
                    KLConstants.ResultCode type = KLConstants.ResultCode.valueOf((String) intent.getSerializableExtra
                            (KLBroadcastReceiverUtilities.getBroadcastExtraKitLocateMessageType()));
                    String message = (String) intent.getSerializableExtra(KLBroadcastReceiverUtilities.getBroadcastExtraKitLocateMessageValue());
                    // ResultCode values without a case here are ignored, and no callback runs for
                    // them.
                    switch (type) {
                        case ALERT:
                            onKitLocateAlert(context, message);
                            break;
                        case FAILED:
                            // For FAILED and SUCCESS, the message must be a decimal integer, for
                            // example "3" becomes attempt 3. Any other text throws
                            // NumberFormatException.
                            onFailInitKitLocate(context, Integer.valueOf(message));
                            break;
                        case SUCCESS:
                            onSuccessInitKitLocate(context, Integer.valueOf(message));
                            break;
                        case NEW_USER:
                            onChangeKitLocateUserID(context, message);
                            break;
                    }
                } else {
                    // Any action that matches none of the branches is reported through the alert
                    // callback with this fixed text.
                    onKitLocateAlert(context, "KLKitLocateReceiver - Unknown Action");
                }
            }
        };
        // Create a new thread to handle intent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.run();
                } finally {
                    wakeLock.releaseLater(context, 0L);
                }
            }
        }).start();
    }
}
