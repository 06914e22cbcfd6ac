/*
 * Makes the GCM library's broadcast receiver hand incoming messages to GCMIntentService by
 * returning that service's class name.
 */
package ro.lorvinix.app.receivers;

import android.content.Context;

import ro.lorvinix.app.services.GCMIntentService;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
    @Override
    public String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
