/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionState), which no registry serves
 * as a jar. Facebook sign-in is a sign-in service that is not rebuilt here; see Session.
 */
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
