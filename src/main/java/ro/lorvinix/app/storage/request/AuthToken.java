/*
 * Holds a single token string and nothing else at all.
 */
package ro.lorvinix.app.storage.request;

public final class AuthToken {
    public String token;
}
