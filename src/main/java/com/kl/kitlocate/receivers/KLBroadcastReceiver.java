/*
 * Handles the library's broadcasts by trying three handlers in turn and stopping at the first that
 * claims the intent. The boot-completed check comes first, then MasterSlaveReceiver, then
 * LocationController as the fallback. onReceive runs the chain on a new thread. dispatch with
 * async false runs it on the caller's thread instead.
 */
package com.kl.kitlocate.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;

import unnamed.KitLocateInitializer;
import unnamed.LocateHelper;
import unnamed.LocationController;
import unnamed.MasterSlaveReceiver;
import unnamed.PrefsStore;

/**
 * Broadcast receiver of the location library.
 */
@KitLocateInterface
public class KLBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        dispatch(context, intent, true);
    }

    /**
     * When async is false, run() executes inside the try, so an error from the handlers is logged
     * here. When async is true, only errors raised while creating or starting the thread reach the
     * catch.
     */
    public void dispatch(final Context context, final Intent intent, boolean async) {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    if ((!handleBootCompleted(context, intent)) && (!MasterSlaveReceiver.getInstance().handleIntent(context, intent))) {
                        LocationController.getInstance().handleLocationIntent(context, intent);
                    }
                }
            });

            if (async) {
                t.start();
            } else {
                t.run();
            }
        } catch (Throwable t) {
            LocateHelper.logError(context, "248", t);
        }
    }

    /**
     * applyStateChange is called for every intent, not only boot; bootFlag tells it whether this
     * one was boot completed. The action is compared ignoring case. Only a boot intent returns
     * true and stops the chain.
     */
    private boolean handleBootCompleted(Context context, Intent intent) {
        boolean result = false;

        boolean bootFlag = false;

        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            new PrefsStore(context).reportEvent("ALERT_BOOT_COMPLETED", "", KLConstants.BOOT_COMPLETED_LOG);
            bootFlag = true;
            result = bootFlag;
        }

        KitLocateInitializer.applyStateChange(context, false, bootFlag, false, false);

        return result;
    }

}
