/*
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper, which no registry serves as a jar.
 * While its activity is resumed, its callback hears the state changes of the active Session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (Session.callbacksApplication != activity.getApplicationContext()) {
            Session.activeSessionCallbacks.clear();
            Session.callbacksApplication = activity.getApplicationContext();
        }
        Session.activeSessionCallbacks.add(callback);
    }

    public void onPause() {
        Session.activeSessionCallbacks.remove(callback);
    }

    public void onStop() {
    }

    public void onDestroy() {
        Session.activeSessionCallbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
