/*
 * Holds a token string paired with a long ts value.
 */
package ro.lorvinix.app.storage.request;

public final class TokenTimestampRequest {
    public String token;
    public long ts;
}
