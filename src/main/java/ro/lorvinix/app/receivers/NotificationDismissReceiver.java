/*
 * Receives the broadcast that a notification's delete intent fires when the user clears it, and
 * passes that intent to NotificationHelper to report a DISMISSED event.
 */
package ro.lorvinix.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.util.NotificationHelper;

public class NotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // report dismiss of notification
        NotificationHelper.reportFromIntent(
                intent, AppConstants.NotificationEvent.DISMISSED.toString());
    }
}
