/*
 * Reads push-notification data from launch intents and tells the server when a notification was
 * opened. reportFromIntent pulls the notification id from the intent and passes it to
 * sendNotificationOpened. That method sends a NotificationStatusRequest with the current time and
 * the via label and ignores the reply. The other two methods read the intent's extras: one checks
 * for the startedFromNotification marker, the other parses the v2 JSON payload with Gson.
 */
package ro.lorvinix.app.util;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.NotificationStatusRequest;
import ro.lorvinix.app.storage.Notification2;

public final class NotificationHelper {
    public static void reportFromIntent(final Intent intent, final String via) {
        String nid = "";

        try {
            // getStringExtra gives null when the extra is absent, so toString throws and the catch
            // returns without reporting.
            Object nidObj = intent.getStringExtra("notificationId");
            nid = nidObj.toString();
        } catch (Exception e) {
            return;
        }

        sendNotificationOpened(nid, via);
    }

    public static void sendNotificationOpened(final String nid, final String via) {
        // Blank ids such as "  " are dropped before any request is built.
        if (nid == null || nid.trim().isEmpty()) {
            return;
        }

        ApiCallListener apiCallListener = new ApiCallListener() {
            @Override
            public void onApiCallComplete(ApiRequest intialRequest, boolean fromThread) {
            }
        };

        ApiFailureListener apiFailureListener = new ApiFailureListener() {
            @Override
            public boolean onApiCallFailed(ApiRequest apiRequest, boolean fromThread) {
                return false;
            }
        };

        LorviNix.instance.networkClient().sendRequest(new NotificationStatusRequest(nid, System.currentTimeMillis(), via), apiCallListener, apiFailureListener);
    }

    public static boolean isStartedFromNotification(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return false;
        }

        String startedFromNotification = bundle.getString("startedFromNotification");

        // Only a value equal to "true" after trimming, in any case, counts: " TRUE " passes, while
        // "yes" or a missing key do not.
        if (startedFromNotification == null || startedFromNotification.trim().compareToIgnoreCase("true") != 0) {
            return false;
        }

        return true;
    }

    public static Notification2 getPayload(Intent intent) {
        Bundle extras = intent.getExtras();
        // extras must be non-null; when the v2 key is missing, Gson.fromJson receives null and
        // returns null.
        String v2 = extras.getString("v2");
        Gson gson = new Gson();
        Notification2 notificationPayload = gson.fromJson(v2, Notification2.class);
        return notificationPayload;
    }
}
