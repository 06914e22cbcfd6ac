/*
 * Receives push and package-replaced broadcasts. A package replacement records an app-update event
 * and refreshes the push token. Every other intent is redirected to KLGcmIntentService and started
 * as a wakeful service. That service calls completeWakefulIntent when it finishes.
 */
package com.kl.kitlocate.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.services.KLGcmIntentService;
import com.kl.kitlocate.shared.KLConstants;

import unnamed.PrefsStore;
import unnamed.PushTokenManager;
import unnamed.KLWakefulBroadcastReceiver;

/**
 * GCM broadcast receiver of the location library.
 */
@KitLocateInterface
public class KLGcmBroadcastReceiver extends KLWakefulBroadcastReceiver {
    @Override
    @KitLocateInterface
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            new PrefsStore(context).reportEvent("APPUPDATE", "", KLConstants.APP_UPDATE_LOG);
            PushTokenManager.refreshPushToken(context, true);
        } else {
            // Explicitly specify that KLGcmIntentService will handle the intent.
            ComponentName comp = new ComponentName(context.getPackageName(),
                    KLGcmIntentService.class.getName());

            // setComponent changes this same intent and returns it, so the original extras go to
            // KLGcmIntentService unchanged.
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);
        }
    }
}
