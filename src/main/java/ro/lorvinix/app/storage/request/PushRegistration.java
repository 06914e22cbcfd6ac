/*
 * Holds id, token and type strings with no defaults.
 */
package ro.lorvinix.app.storage.request;

public final class PushRegistration {
    public String id;
    public String token;
    public String type;
}
