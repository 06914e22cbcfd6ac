/*
 * Stand-in for the Facebook Android SDK 3.x exception of the same name, which no registry serves as
 * a jar: a cancelled sign-in.
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
