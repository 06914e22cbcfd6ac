package com.kl.kitlocate.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;
import com.kl.kitlocate.utilities.interfaces.KLPushRequestResponse;

import java.util.ArrayList;

import unnamed.DeviceIdProvider;
import unnamed.IntervalUtils;
import unnamed.KitLocateInitializer;
import unnamed.LocateHelper;
import unnamed.LocationProviderState;
import unnamed.TimeUtils;

/**
 * The Class KLGeneralUtilities.
 */
@KitLocateInterface
public class KLGeneralUtilities
{
    /**
     * Gets the kit locate version.
     *
     * @return the kit locate version
     */
    @KitLocateInterface
    public static String getKitLocateVersion()
    {
        return "4.76";
    }

    /**
     * Inits KitLocate.
     *
     * @param context the context
     * @param appKey the app key
     * @param secret the secret
     * @param tokenBelong the token belong
     */
    @KitLocateInterface
    public static void initKitLocate(Context context, String appKey, String secret, boolean tokenBelong) {
        // Credentials and the token flag are forwarded unchanged to KitLocateInitializer.
        KitLocateInitializer.initKitLocateAsync(context, appKey, secret, tokenBelong);
    }

    /**
     * Force a delayed call of Kit Locate Service.
     *
     * @param context the context
     * @param timeToWaitInSeconds the time to wait in seconds
     */
    @KitLocateInterface
    public static void forceDelayedCallOfKitLocateService(Context context, float timeToWaitInSeconds )
    {
        // The wait is given in seconds as a float, so fractions of a second can be passed.
        KitLocateInitializer.forceLocationCall(context, timeToWaitInSeconds );
    }

    /**
     * Gets all KitLocate error codes for the given KitLocate token.
     *
     * @param ctx the ctx
     * @param token the KitLocate user token
     *
     * @return list of the error codes
     */
    @KitLocateInterface
    public static ArrayList<String> getAllKitLocateErrorCodes(Context ctx, String token)
    {
        // Returns whatever getMissingRequirements builds for this token. The list may be empty.
        return LocateHelper.getMissingRequirements(ctx, token);
    }

    /**
     * Call this method to start the WakeLock.
     *
     * @param context the context
     *
     * @return true, if successful
     */
    @KitLocateInterface
    public static boolean startWakeLockTask(Context context)
    {
        // Each start should be matched by stopWakeLockTask. sendPushRequest does this around its
        // own work.
        return LocateHelper.startUserWakeLock(context);
    }

    /**
     * Call this method to stop the WakeLock.
     *
     * @param context the context
     *
     * @return true, if successful
     */
    @KitLocateInterface
    public static boolean stopWakeLockTask(Context context)
    {
        return LocateHelper.stopUserWakeLock(context);
    }

    /**
     * Gets the package name.
     *
     * @param ctx the ctx
     *
     * @return the package name
     */
    @KitLocateInterface
    public static String getPackageName(Context ctx)
    {
        // Returns the stored app key from LocateHelper, not the Context package name.
        return LocateHelper.getStoredAppKey(ctx);
    }

    /**
     * Gets the broadcast extra kit locate message type.
     *
     * @return the broadcast extra kit locate message type
     */
    @KitLocateInterface
    public static String getBroadcastExtraKitLocateMessageType()
    {
        return KLBroadcastReceiverUtilities.getBroadcastExtraKitLocateMessageType();
    }

    /**
     * Gets the broadcast extra name for location value.
     *
     * @return the broadcast extra name for location value
     */
    @KitLocateInterface
    public static String getBroadcastExtraNameForLocationValue()
    {
        return KLBroadcastReceiverUtilities.getBroadcastExtraNameForLocationValue();
    }

    /**
     * Gets the broadcast extra name for ArrayList geofences.
     *
     * @return the broadcast extra name for ArrayList geofences
     */
    @KitLocateInterface
    public static String getBroadcastExtraNameForArrayListGeofences()
    {
        return KLBroadcastReceiverUtilities.getBroadcastExtraNameForArrayListGeofences();
    }

    /**
     * Gets the broadcast extra message value.
     *
     * @return the broadcast extra message value
     */
    @KitLocateInterface
    public static String getBroadcastExtraKitLocateMessageValue()
    {
        return KLBroadcastReceiverUtilities.getBroadcastExtraKitLocateMessageValue();
    }

    /**
     * Gets the broadcast action (intent-filter action name) for geofence out.
     *
     * @param ctx the ctx
     *
     * @return the broadcast action
     */
    @KitLocateInterface
    public static String getBroadcastActionGeofenceOut(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastActionGeofenceOut(ctx);
    }

    /**
     * Gets the broadcast action (intent-filter action name) for geofence in.
     *
     * @param ctx the ctx
     *
     * @return the broadcast action
     */
    @KitLocateInterface
    public static String getBroadcastActionGeofenceIn(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastActionGeofenceIn(ctx);
    }

    /**
     * Gets the broadcast action (intent-filter action name) for periodic location.
     *
     * @param ctx the ctx
     *
     * @return the broadcast action
     */
    @KitLocateInterface
    public static String getBroadcastActionPeriodicLocation(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastActionPeriodicLocation(ctx);
    }

    /**
     * Gets the broadcast action (intent-filter action name) for single location.
     *
     * @param ctx the ctx
     *
     * @return the broadcast action
     */
    @KitLocateInterface
    public static String getBroadcastActionSingleLocation(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastActionSingleLocation(ctx);
    }

    /**
     * Gets the broadcast action (intent-filter action name) for foreground location.
     *
     * @param ctx the ctx
     *
     * @return the broadcast action
     */
    @KitLocateInterface
    public static String getBroadcastActionForegroundLocation(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastActionForegroundLocation(ctx);
    }

    /**
     * Gets the broadcast action (intent-filter action name) for KitLocate.
     *
     * @param ctx the ctx
     *
     * @return the broadcast action
     */
    @KitLocateInterface
    public static String getBroadcastActionKitLocate(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastActionKitLocate(ctx);
    }

    /**
     * Gets the broadcast action (intent-filter action name) for a received push.
     *
     * @param ctx the ctx
     *
     * @return the broadcast action
     */
    @KitLocateInterface
    public static String getBroadcastActionPushReceived(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastActionPushReceived(ctx);
    }

    /**
     * Gets the broadcast action (intent-filter action name) for a detected parking.
     *
     * @param ctx the ctx
     *
     * @return the broadcast action
     */
    @KitLocateInterface
    public static String getBroadcastActionParkingDetected(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastActionParkingDetected(ctx);
    }

    /**
     * Gets the broadcast permissions.
     *
     * @param ctx the ctx
     *
     * @return the broadcast permissions
     */
    @KitLocateInterface
    public static String getBroadcastPermissions(Context ctx)
    {
        return KLBroadcastReceiverUtilities.getBroadcastPermissions(ctx);
    }

    /**
     * Calculates distance in meters between two lat/long points.
     *
     * @param s1 the s 1
     * @param s2 the s 2
     * @param e1 the e 1
     * @param e2 the e 2
     *
     * @return the float
     */
    @KitLocateInterface
    public static float calcDistanceBetweenInMeters(float s1, float s2, float e1, float e2)
    {
        // The four floats are passed in the same order to TimeUtils. Swapping them changes which
        // coordinates are paired.
        return TimeUtils.calcDistanceInMeters(s1, s2, e1, e2);
    }

    /**
     * Calculates distance in meters between a Geofence and a KLLocationValue.
     *
     * @param context the context
     * @param fence the geofence
     * @param location a KLLocationValue
     * @param clearCacheIfNeeded the clear cache if needed
     *
     * @return the distance in meters
     */
    @KitLocateInterface
    public static float calcDistanceBetweenInMeters(Context context, KLGeofence fence, KLLocationValue location, boolean clearCacheIfNeeded)
    {
        return TimeUtils.calcDistanceInMeters(context, fence, location, clearCacheIfNeeded);
    }

    /**
     * Calculates distance in meters between two Geofences.
     *
     * @param fence1 the geofence 1
     * @param fence2 the geofence 2
     *
     * @return the distance in meters
     */
    @KitLocateInterface
    public static float calcDistanceBetweenInMeters(KLGeofence fence1, KLGeofence fence2)
    {
        return TimeUtils.calcDistanceInMeters(fence1, fence2);
    }

    /**
     * Calculates distance in meters between two KLLocationValue values.
     *
     * @param context the context
     * @param location1 the location 1
     * @param location2 the location 2
     * @param useSavedLastLocations the use saved last locations
     * @param clearCacheIfNeeded the clear cache if needed
     *
     * @return the distance in meters between two locations
     */
    @KitLocateInterface
    public static float calcDistanceBetweenInMeters(Context context, KLLocationValue location1, KLLocationValue location2, boolean useSavedLastLocations, boolean clearCacheIfNeeded)
    {
        // The flags are forwarded unchanged. This is the same call updateSpeed makes, with both
        // flags false.
        return TimeUtils.calcDistanceInMeters(context, location1, location2, useSavedLastLocations, clearCacheIfNeeded);
    }

    /**
     * Calculates distance in meters between a lat/long point and a KLLocationValue.
     *
     * @param context the context
     * @param latitude the latitude
     * @param longitude the longitude
     * @param location a KLLocationValue
     * @param clearCacheIfNeeded the clear cache if needed
     *
     * @return the distance in meters
     */
    @KitLocateInterface
    public static float calcDistanceBetweenInMeters(Context context, float latitude, float longitude, KLLocationValue location, boolean clearCacheIfNeeded)
    {
        return TimeUtils.calcDistanceInMeters(context, latitude, longitude, location, clearCacheIfNeeded);
    }

    /**
     * Calculates speed in meters per second between two KLLocationValue values.
     *
     * @param context the context
     * @param location1 the location 1
     * @param location2 the location 2
     * @param useSavedLastLocations the use saved last locations
     * @param clearCacheIfNeeded the clear cache if needed
     *
     * @return the speed in meters per second between two locations
     */
    @KitLocateInterface
    public static float calcSpeedInMetersPerSecondBetweenLocations(Context context, KLLocationValue location1, KLLocationValue location2, boolean useSavedLastLocations, boolean clearCacheIfNeeded)
    {
        // Returns meters per second. KLSpeedsPackage stores km/h.
        return TimeUtils.calcSpeedInMetersPerSecond(context, location1, location2, useSavedLastLocations, clearCacheIfNeeded);
    }

    /**
     * Convert time in milliseconds to string.
     *
     * @param timeInMilliseconds the time in milliseconds
     *
     * @return the string
     */
    @KitLocateInterface
    public static String convertTimeToString(long timeInMilliseconds)
    {
        return TimeUtils.timeToString(timeInMilliseconds);
    }

    /**
     * Converts time to an hour string.
     *
     * @param timeInMilliseconds the time in milliseconds to convert
     * @param leadingZero the leading zero
     *
     * @return the hour string
     */
    @KitLocateInterface
    public static String timeToHourString(long timeInMilliseconds, boolean leadingZero)
    {
        return TimeUtils.timeToHourString(timeInMilliseconds, leadingZero);
    }

    /**
     * Sends Data to server part.
     *
     * @param ctx the ctx
     */
    @KitLocateInterface
    public static void sendDataToServer(Context ctx) {
        LocateHelper.clearUserRecord(ctx);
    }

    /**
     * Send push request and retrieve push response.
     *
     * @param ctx the ctx
     * @param customPushRequests the custom push requests
     *
     * @return Array List of array list strings or null
     */
    @KitLocateInterface
    public static ArrayList<ArrayList<String>> sendPushRequestAndGetResponse(Context ctx, ArrayList<?> customPushRequests)
    {
        // Blocks the calling thread until LocateHelper returns. A null result is what
        // sendPushRequest reports as denied.
        return LocateHelper.getLocationBatches(ctx, customPushRequests);
    }

    /**
     * Send push request and retrieve push response asynchronously.
     *
     * @param ctx the ctx
     * @param customPushRequests the custom push requests
     * @param callback the callback that will be called when information is available
     */
    @KitLocateInterface
    public static void sendPushRequest(final Context ctx, final ArrayList<?> customPushRequests, final KLPushRequestResponse callback)
    {
        // Always enable wakelock
        startWakeLockTask(ctx);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so approved and denied are called off the main
                // thread. The callback must not be null.
                ArrayList<ArrayList<String>> results = sendPushRequestAndGetResponse(ctx, customPushRequests);

                if (results != null) {
                    callback.approved(results);
                }
                else {
                    callback.denied();
                }

                // Released only after the callback returns.
                stopWakeLockTask(ctx);
            }
        }).start();
    }

    /**
     * Sends debug action to the KitLocate servers.
     *
     * @param ctx the ctx
     * @param extraParams the extra parameters
     *
     * @return Array List of array list strings or null
     */
    @KitLocateInterface
    public static ArrayList<ArrayList<String>> sendDebugRequestAndGetResponse(Context ctx, String[] extraParams)
    {
        // Same blocking behavior as sendPushRequestAndGetResponse. The result may be null.
        return LocateHelper.getStringBatches(ctx, extraParams);
    }

    /**
     * Returns the result from the last push call.
     *
     * @param ctx the ctx
     *
     * @return Array List of array list strings or null
     */
    @KitLocateInterface
    public static ArrayList<ArrayList<String>> getPushRequestLastResponse(Context ctx)
    {
        return LocateHelper.getAckMessages(ctx);
    }

    /**
     * Send a LOCAL notification.
     *
     * @return true, if successful
     */
    @KitLocateInterface
    public static boolean sendLocalNotification(
            final Context ctx,
            final String notificationID,
            final String soundName,
            final String title,
            final Intent extraIntent,
            final int actionType,
            final Bitmap largeIcon,
            final boolean showOnLocked,
            final boolean cancelPrevious,
            final Uri notificationImage,
            final int vibrationLength,
            final boolean setOngoing,
            final long automaticCancelTime,
            final long deleteAfterTime,
            final boolean oreoChannelImportant,
            final String oreoChannelID
    ) {

       // All sixteen arguments are positional. Their order here must match showNotification
       // exactly.
       return LocateHelper.showNotification(ctx, notificationID, soundName, title, extraIntent, actionType, largeIcon, showOnLocked, cancelPrevious, notificationImage, vibrationLength, setOngoing, automaticCancelTime, deleteAfterTime, oreoChannelImportant, oreoChannelID);
    }

    /**
     * Check if Android internal location wireless network provider is enabled.
     *
     * @param context the context
     * @return boolean value
     */
    @KitLocateInterface
    public static boolean isLocationNetworkProviderEnabled(Context context) {
        return LocationProviderState.isNetworkProviderEnabled(context);
    }

    /**
     * Check if Android internal location GPS provider is enabled.
     *
     * @param context the context
     * @return boolean value
     */
    @KitLocateInterface
    public static boolean isLocationGPSProviderEnabled(Context context) {
        return LocationProviderState.isGpsProviderEnabled(context);
    }

    /**
     * Check if Android Wi-Fi provider is enabled.
     *
     * @param context the context
     * @return boolean value
     */
    @KitLocateInterface
    public static boolean isWifiEnabled(Context context)
    {
        return DeviceIdProvider.getInstance().isWifiEnabled(context);
    }

    /**
     * Checks if any of the location providers is enabled.
     * Displays a dialog window if needed.
     *
     * @param ctx
     * @param skipBacktoMain
     * @param wirelessNetworkProvider
     * @return true if any is enabled
     */
    @KitLocateInterface
    public static boolean checkLocationProvidersEnabledAndAlertMessageIfNeeded(Activity ctx, boolean skipBacktoMain, boolean wirelessNetworkProvider)
    {
        // Takes an Activity because an alert dialog needs an activity window.
        return IntervalUtils.checkLocationProvidersEnabled(ctx, skipBacktoMain, wirelessNetworkProvider);
    }

    /**
     * Checks if any of the location providers is enabled.
     * Displays a dialog window if needed.
     *
     * @param ctx
     * @param exitMain
     * @param wirelessNetworkProvider
     * @param tagToAddToReload
     * @param layoutResourceIdTitle
     * @param layoutResourceIdMessage
     * @param layoutResourceIdPositiveButton
     * @param layoutResourceIdNegativeButton
     * @return the check result
     */
    @KitLocateInterface
    public static int checkLocationProvidersEnabledAndAlertMessageIfNeeded(Activity ctx, boolean exitMain, boolean wirelessNetworkProvider, String tagToAddToReload, String layoutResourceIdTitle, String layoutResourceIdMessage, String layoutResourceIdPositiveButton, String layoutResourceIdNegativeButton)
    {
        // Same check as the boolean overload, with resource names for the dialog texts. It returns
        // an int result instead of a boolean.
        return IntervalUtils.checkLocationProvidersEnabled(ctx, exitMain, wirelessNetworkProvider, tagToAddToReload, layoutResourceIdTitle, layoutResourceIdMessage, layoutResourceIdPositiveButton, layoutResourceIdNegativeButton);
    }

    /**
     * Settings lookup; always returns null.
     *
     * @param context
     * @param applicationId
     * @param key
     * @return null
     */
    @KitLocateInterface
    public static String getUserSettings(Context context, long applicationId, String key)
    {
        return null;
    }
}
