/*
 * Registers the install for push messages on a background thread and reports the result to the
 * server. The task gets a registration id from GoogleCloudMessaging, wraps it with the app version
 * and a seven-day expiry in a NotificationTokenRequest, and sends it. If anything throws, it sends
 * instead a record with an empty id, a one-hour expiry and an availability flag based on Play
 * Services. In both paths the success listener copies the sent request's user field into
 * installData.gcm and saves it.
 */
package ro.lorvinix.app.util;

import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.NotificationTokenRequest;
import ro.lorvinix.app.storage.model.GcmRegistration;

public final class InstallRegistrationTask extends AsyncTask<Object, Object, Object> {
    @Override
    protected Object doInBackground(Object... params) {
        // Runs on the AsyncTask worker thread, which gcm.register needs because it blocks on the
        // network; the parameters are ignored and the result is always null.
        return registerInstall();
    }

    private Void registerInstall() {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(LorviNix.instance);
            String regid = gcm.register("YOUR_GCM_SENDER_ID");
            GcmRegistration registration = new GcmRegistration();
            registration.id = regid;
            registration.appVersion = LorviNix.instance.getAppVersion();
            // 1000 * 86400 * 7 = 604,800,000 ms, still within int range, so the sum with
            // currentTimeMillis is an absolute time seven days ahead.
            registration.exprires = System.currentTimeMillis() + 1000 * 86400 * 7; // 7 days

            LorviNix.instance.networkClient().sendRequest(new NotificationTokenRequest(registration), new ApiCallListener() {
                @Override
                public void onApiCallComplete(ApiRequest intialRequest, boolean fromThread) {
                    // Install data changes only on the worker-thread call. The value is copied
                    // from the user field of the sent request.
                    if (fromThread) {
                        LorviNix.instance.installData.gcm = ((NotificationTokenRequest) intialRequest.request).user;
                        LorviNix.instance.saveInstallData();
                    }
                }
            }, new ApiFailureListener() {
                @Override
                public boolean onApiCallFailed(ApiRequest apiRequest, boolean fromThread) {
                    // Failures are ignored: the listener returns false and does nothing else, in
                    // this path and in the fallback path.
                    return false;
                }
            });

            // Saves install data as soon as sendRequest returns, whether or not a reply has come;
            // the reply path saves again after setting gcm.
            LorviNix.instance.saveInstallData();
        } catch (Exception ex) {
            GcmRegistration registration = new GcmRegistration();
            registration.id = "";
            registration.appVersion = LorviNix.instance.getAppVersion();
            registration.exprires = System.currentTimeMillis() + (1000 * 3600 * 1); // 1 hour

            // available is set only when Play Services is not ready; otherwise it keeps the
            // GcmRegistration default.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(LorviNix.instance) != ConnectionResult.SUCCESS) {
                registration.available = false;
            }

            LorviNix.instance.networkClient().sendRequest(new NotificationTokenRequest(registration), new ApiCallListener() {
                @Override
                public void onApiCallComplete(ApiRequest intialRequest, boolean fromThread) {
                    if (fromThread) {
                        LorviNix.instance.installData.gcm = ((NotificationTokenRequest) intialRequest.request).user;
                        LorviNix.instance.saveInstallData();
                    }
                }
            }, new ApiFailureListener() {
                @Override
                public boolean onApiCallFailed(ApiRequest apiRequest, boolean fromThread) {
                    return false;
                }
            });

            LorviNix.instance.saveInstallData();
        }

        return null;
    }
}
