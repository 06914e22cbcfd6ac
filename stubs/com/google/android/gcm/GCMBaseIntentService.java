/*
 * Stand-in for the legacy GCM client library's com.google.android.gcm.GCMBaseIntentService (gcm.jar,
 * which no registry serves): the intent service that GCMBroadcastReceiver starts for each push. A
 * message (com.google.android.c2dm.intent.RECEIVE) goes to onMessage. The registration callbacks
 * are declared for the subclass; nothing here starts a legacy registration, so none is called.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(getApplicationContext(), intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);
}
