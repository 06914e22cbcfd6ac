/*
 * Holds a single message string with no default value set.
 */
package ro.lorvinix.app.storage.request;

public final class MessageRequest {
    public String message;
}
