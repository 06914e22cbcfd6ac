/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics), which no registry serves as a
 * jar. A plain stand-in: it takes the app's settings and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    public void setUseSecure(boolean useSecure) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }
}
