/*
 * Stand-in for the Facebook Android SDK 3.x exception of the same name, which no registry serves as
 * a jar: a refused sign-in.
 */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
