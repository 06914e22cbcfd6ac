/*
 * Holds a single id string with no default value set.
 */
package ro.lorvinix.app.storage.request;

public final class IdRequest {
    public String id;
}
