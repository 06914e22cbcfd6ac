/*
 * Stand-in for the legacy GCM client library's com.google.android.gcm.GCMBroadcastReceiver (gcm.jar,
 * which no registry serves). Android delivers each push (com.google.android.c2dm.intent.RECEIVE)
 * to this receiver, which hands the intent on to the intent service that
 * getGCMIntentServiceClassName names.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
    }

    protected abstract String getGCMIntentServiceClassName(Context context);
}
