/*
 * Builds the names the library uses to broadcast to the app: action strings, extra keys and the
 * receive permission. The send helpers put their data under those extra keys and pass every Intent
 * to one private send step, which attaches the permission and logs any failure. For example, an
 * app whose package is com.example.app gets geofence entries on
 * "com.example.app.kitlocate.GEOFENCE_IN". The keys for the message type, message value, geofence
 * list and location extras are fixed strings that do not depend on the package.
 */
package com.kl.kitlocate.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;

import unnamed.LocateHelper;
import unnamed.PrefsStore;

/**
 * The broadcasts the library sends to the app. Actions and the permission are named after the
 * app's package, so apps that bundle the library do not receive each other's events; only
 * receivers holding the permission get them.
 */
@KitLocateInterface
public class KLBroadcastReceiverUtilities {

    /**
     * The application context's package name is used, so any Context from the same app yields the
     * same action string.
     */
    private static String action(Context context, String name) {
        return context.getApplicationContext().getPackageName() + ".kitlocate." + name;
    }

    @KitLocateInterface
    public static String getBroadcastActionKitLocate(Context context) {
        return action(context, "KITLOCATE");
    }

    @KitLocateInterface
    public static String getBroadcastActionPeriodicLocation(Context context) {
        return action(context, "PERIODIC_LOCATION");
    }

    @KitLocateInterface
    public static String getBroadcastActionSingleLocation(Context context) {
        return action(context, "SINGLE_LOCATION");
    }

    @KitLocateInterface
    public static String getBroadcastActionForegroundLocation(Context context) {
        return action(context, "FOREGROUND_LOCATION");
    }

    @KitLocateInterface
    public static String getBroadcastActionGeofenceIn(Context context) {
        return action(context, "GEOFENCE_IN");
    }

    @KitLocateInterface
    public static String getBroadcastActionGeofenceOut(Context context) {
        return action(context, "GEOFENCE_OUT");
    }

    @KitLocateInterface
    public static String getBroadcastActionGeofenceInArm(Context context) {
        return action(context, "GEOFENCE_IN_ARM");
    }

    @KitLocateInterface
    public static String getBroadcastActionGeofenceOutArm(Context context) {
        return action(context, "GEOFENCE_OUT_ARM");
    }

    @KitLocateInterface
    public static String getBroadcastActionMotionDetection(Context context) {
        return action(context, "MOTION_DETECTION");
    }

    @KitLocateInterface
    public static String getBroadcastActionParkingDetected(Context context) {
        return action(context, "PARKING_DETECTED");
    }

    @KitLocateInterface
    public static String getBroadcastActionPushReceived(Context context) {
        return action(context, "PUSH_RECEIVED");
    }

    /**
     * A permission stored by the app replaces the one named after its package.
     */
    @KitLocateInterface
    public static String getBroadcastPermissions(Context context) {
        // The stored value is read again on every call and never cached, so a permission stored
        // later applies from the next broadcast. A null means none was stored.
        String custom = new PrefsStore(context).getString(KLConstants.customBroadcastPermission);
        return custom != null ? custom : action(context, "BROADCAST");
    }

    @KitLocateInterface
    public static String getBroadcastExtraKitLocateMessageType() {
        return "KLMessageType";
    }

    @KitLocateInterface
    public static String getBroadcastExtraKitLocateMessageValue() {
        return "KLMessageValue";
    }

    @KitLocateInterface
    public static String getBroadcastExtraNameForArrayListGeofences() {
        return "KLGeofences";
    }

    @KitLocateInterface
    public static String getBroadcastExtraNameForLocationValue() {
        return "KLLocationValue";
    }

    @KitLocateInterface
    public static String getBroadcastExtraNameForMotionFeature() {
        return "KLMotionFeature";
    }

    @KitLocateInterface
    public static String getBroadcastExtraNameForMotionState() {
        return "KLMotionState";
    }

    /**
     * Every broadcast goes through here, so receivers must hold the permission returned by
     * getBroadcastPermissions to get it.
     */
    private static void send(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent, getBroadcastPermissions(context));
        } catch (Throwable e) {
            LocateHelper.logError(context, "n78", e);
        }
    }

    /**
     * A result of the library (init granted or failed, new user, alert) with its message.
     */
    public static void sendResult(Context context, KLConstants.ResultCode code, String message) {
        Intent intent = new Intent(getBroadcastActionKitLocate(context));
        // The ResultCode is sent as its constant name, so receivers compare the extra against
        // ResultCode names rather than ordinals.
        intent.putExtra(getBroadcastExtraKitLocateMessageType(), code.name());
        intent.putExtra(getBroadcastExtraKitLocateMessageValue(), message);
        send(context, intent);
    }

    /**
     * Has the same effect as sendResult.
     */
    public static void broadcastMessage(Context context, KLConstants.ResultCode code, String message) {
        sendResult(context, code, message);
    }

    /**
     * With onlyFound set, a value without a fix is not sent.
     */
    public static void sendLocation(Context context, String action, KLLocationValue location, boolean onlyFound) {
        // If onlyFound is false, the value is always sent, even without a fix. If it is true, the
        // value is sent only when KLLocationValue.isLocationFound accepts it.
        if (!onlyFound || KLLocationValue.isLocationFound(location)) {
            Intent intent = new Intent(action);
            intent.putExtra(getBroadcastExtraNameForLocationValue(), location);
            send(context, intent);
        }
    }

    public static void sendGeofences(Context context, String action, ArrayList<KLGeofence> geofences) {
        Intent intent = new Intent(action);
        // An ArrayList is passed through the Serializable overload of putExtra, so receivers read
        // it back under "KLGeofences" as a Serializable.
        intent.putExtra(getBroadcastExtraNameForArrayListGeofences(), geofences);
        send(context, intent);
    }

    /**
     * A push message from the server is logged and passed on to the app with its extras.
     */
    public static void handlePushMessage(Context context, Bundle extras) {
        // Only the key names are logged, not their values. A null extras Bundle throws a
        // NullPointerException here, before anything is sent.
        new PrefsStore(context).logEvent("PUSH_RECEIVED", String.valueOf(extras.keySet()), KLConstants.logPushSent);
        Intent intent = new Intent(getBroadcastActionPushReceived(context));
        // All of the server's extras are copied as they are, so the app reads the push data under
        // the server's own keys.
        intent.putExtras(extras);
        send(context, intent);
    }

    /**
     * Whether the app's manifest declares the receiver.
     */
    public static boolean isReceiverRegistered(Context context, Class<?> receiver) {
        try {
            // With flags 0, this call throws NameNotFoundException when the manifest has no such
            // receiver. Any other exception is not caught and reaches the caller.
            context.getPackageManager().getReceiverInfo(new ComponentName(context, receiver), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
