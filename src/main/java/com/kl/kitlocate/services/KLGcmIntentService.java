package com.kl.kitlocate.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.receivers.KLGcmBroadcastReceiver;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Intent service that handles GCM messages.
 */
@KitLocateInterface
public class KLGcmIntentService extends IntentService {
    public KLGcmIntentService() {
        super("KLGcmIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging router = GoogleCloudMessaging.getInstance(this);

        String gcmMessageType = router.getMessageType(intent);

        // Only the "gcm" type is forwarded. send_error, deleted_messages and any unknown type are
        // dropped.
        if (!extras.isEmpty()) {

            // We have received a push message, but we are not sure what it is. We may have received an error, or deleted messages.
            if ("send_error".equals(gcmMessageType)) {
                // Ignored.
            }  else if ("deleted_messages".equals(gcmMessageType)) {
                // Ignored.
            }  else if ("gcm".equals(gcmMessageType)) {
                KLBroadcastReceiverUtilities.handlePushMessage(getApplicationContext(), extras);
            }
        }
        // Runs on every path, ignored messages included, so each wakeful start is completed.
        KLGcmBroadcastReceiver.completeWakefulIntent(getApplicationContext(), intent);
    }
}
